package com.sellevex.appyard.activities;

/**
 * Concrete category news screen; all of its behaviour is inherited.
 */
public class CategoryNewsActivity extends CategoryNewsActivityBase
{
}
