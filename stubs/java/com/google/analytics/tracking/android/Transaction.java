/*
 * Stand-in for an outside analytics service (Google Analytics' e-commerce Transaction, which no
 * registry serves): it only holds the values the app sets.
 */
package com.google.analytics.tracking.android;

public final class Transaction {

	private final String transactionId;
	private final long totalCostInMicros;
	private final long shippingCostInMicros;

	private Transaction(Builder builder) {
		this.transactionId = builder.transactionId;
		this.totalCostInMicros = builder.totalCostInMicros;
		this.shippingCostInMicros = builder.shippingCostInMicros;
	}

	public static final class Builder {

		private final String transactionId;
		private final long totalCostInMicros;
		private long shippingCostInMicros;

		public Builder(String transactionId, long totalCostInMicros) {
			this.transactionId = transactionId;
			this.totalCostInMicros = totalCostInMicros;
		}

		public Builder setShippingCostInMicros(long shippingCostInMicros) {
			this.shippingCostInMicros = shippingCostInMicros;
			return this;
		}

		public Transaction build() {
			return new Transaction(this);
		}
	}
}
