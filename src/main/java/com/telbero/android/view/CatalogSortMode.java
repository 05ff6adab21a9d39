/*
 * Declares four catalog sort modes as plain constants, with no fields or methods.
 */
package com.telbero.android.view;

enum CatalogSortMode {
    alle,highlights,neu, kategorien
}
