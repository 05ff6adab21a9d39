package com.telbero.android.model;

/**
 * Differentiation type for agreement documents.
 */
public enum AgreementType {

  /**
   * Names stay as they are, since callers may match them.
   */
  NONE, AGB, RUECKGABEBELEHRUNG;
}
