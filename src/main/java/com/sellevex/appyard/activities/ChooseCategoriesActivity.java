package com.sellevex.appyard.activities;

/**
 * Concrete category chooser; all of its behaviour comes from ChooseCategoriesActivityBase.
 */
public class ChooseCategoriesActivity extends ChooseCategoriesActivityBase
{
}
