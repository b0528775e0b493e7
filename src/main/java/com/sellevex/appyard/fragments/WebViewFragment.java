/*
 * Adds nothing of its own; all behavior comes from WebViewFragmentBase.
 */
package com.sellevex.appyard.fragments;

public class WebViewFragment extends WebViewFragmentBase
{

}
