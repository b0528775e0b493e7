/*
 * Concrete category screen; all of its behaviour comes from CategoryActivityBase.
 */
package com.sellevex.appyard.activities;

public class CategoryActivity extends CategoryActivityBase
{
}
