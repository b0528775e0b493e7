/*
 * Concrete activity that adds nothing and inherits all behaviour from WebViewActivityBase.
 */
package com.sellevex.appyard.activities;

public class WebViewActivity extends WebViewActivityBase {
}
