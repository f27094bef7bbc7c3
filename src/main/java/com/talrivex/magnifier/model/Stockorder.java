/*
 * Declares a model class with no fields or methods, so its instances carry no data.
 */
package com.talrivex.magnifier.model;

public class Stockorder {}
