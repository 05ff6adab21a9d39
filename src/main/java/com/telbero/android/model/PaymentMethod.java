package com.telbero.android.model;

/**
 * Model and container for payment methods available at a shop, it can be used with extension strings.
 *
 */
public final class PaymentMethod {

  /** Value for credit card payment type. */
  public static final PaymentMethod CREDIT_CARD = new PaymentMethod("CC");
  /** Value for debit payment type. */
  public static final PaymentMethod DEBIT_CARD = new PaymentMethod("DEBIT");
  /** Value for Amazon payment type. */
  public static final PaymentMethod AMAZON = new PaymentMethod("AMAZON");

  private String name;

  public PaymentMethod(String name) {
    this.name = name;
  }

  public final int getTypeId() {
    // The two built-in types map to 0x0B and 0x0C. Other names map to their string hash, which
    // could collide with those two.
    return equals(CREDIT_CARD) ? 0x0B : (equals(DEBIT_CARD) ? 0x0C : name.hashCode());
  }

  public final String getName() {
    return name;
  }

  @Override
  public final String toString() {
    return name;
  }

  /**
   * Equality goes by name only. hashCode is not overridden, so hash-based collections will not
   * treat equal instances as one.
   */
  @Override
  public final boolean equals(Object obj) {
    boolean equals = false;

    if (obj instanceof PaymentMethod) {
      PaymentMethod other = (PaymentMethod) obj;

      equals = name.equals(other.name);
    }

    return equals;
  }
}
