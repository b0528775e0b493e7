package com.sellevex.appyard.activities;

/**
 * Concrete details screen; all of its behaviour comes from DetailsActivityBase.
 */
public class DetailsActivity extends DetailsActivityBase
{
}
