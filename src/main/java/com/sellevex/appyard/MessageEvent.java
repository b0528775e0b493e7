/*
 * Carries one of three event kinds, set at construction, in a public field.
 */
package com.sellevex.appyard;

public class MessageEvent
{
    public TYPES type;

    public MessageEvent(TYPES type)
    {
        this.type = type;
    }

    public enum TYPES
    {
        REFRESH,
        PERMISSION_NOTIFICATION,
        BACK_TO_NEWS
    }
}
