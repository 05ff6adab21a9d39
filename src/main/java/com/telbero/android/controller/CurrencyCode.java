package com.telbero.android.controller;

/**
 * Currency codes the app knows. ordinal() follows declaration order, so reordering changes the
 * ordinals.
 */
enum CurrencyCode
{
    EUR, //EURO
    PLN, //ZLOTY
    CHF, //SCHWEIZER FRANKEN
    USD, //USA DOLLAR
    ARS, //ARGENTINISCHER PESO
    GBP, //BRITISCHES PFUND
    RON, //RUMÄNISCHER LEU
    AUD, //AUSTRALISCHER DOLLAR
    CAD //KANADISCHER DOLLAR
}
