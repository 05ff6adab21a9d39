package com.telbero.android.model;

/**
 * class to store lazy loaded values for proterties of a shopProduct
 */
public final class LazyFields extends JsonModel {

	public String name = " - not loaded - ";
	public String brand = " - not loaded - ";
	public String description = " - not loaded - ";
	public String image = " - not loaded - ";
	public String price = " - not loaded - ";
	public String stock = " - not loaded - ";

}
