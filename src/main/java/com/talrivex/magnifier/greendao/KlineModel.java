/*
 * Holds one candle's prices, volume, instrument and time, with an all-fields constructor and a
 * getter and setter per field. Every field is a boxed type, so any of them, id included, can be
 * null.
 */
package com.talrivex.magnifier.greendao;

/**
 * K线的一根柱子, 存在KLINE_MODEL表里(见{@link KlineModelDao}).
 */
public class KlineModel {

	/**
	 * Row key of the table.
	 */
	private Long id;
	private Float openPrice;
	private Float maxPrice;
	private Float closePrice;
	private Float minPrice;
	/**
	 * Instrument the candle belongs to; several candles can share it.
	 */
	private String instrumentID;
	private Integer volume;
	/**
	 * Stored as text, in whatever format the code that fills it uses.
	 */
	private String time;

	public KlineModel(Long id, Float openPrice, Float maxPrice, Float closePrice, Float minPrice,
	                  String instrumentID, Integer volume, String time) {
		this.id = id;
		this.openPrice = openPrice;
		this.maxPrice = maxPrice;
		this.closePrice = closePrice;
		this.minPrice = minPrice;
		this.instrumentID = instrumentID;
		this.volume = volume;
		this.time = time;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Float getOpenPrice() {
		return openPrice;
	}

	public void setOpenPrice(Float openPrice) {
		this.openPrice = openPrice;
	}

	public Float getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(Float maxPrice) {
		this.maxPrice = maxPrice;
	}

	public Float getClosePrice() {
		return closePrice;
	}

	public void setClosePrice(Float closePrice) {
		this.closePrice = closePrice;
	}

	public Float getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(Float minPrice) {
		this.minPrice = minPrice;
	}

	public String getInstrumentID() {
		return instrumentID;
	}

	public void setInstrumentID(String instrumentID) {
		this.instrumentID = instrumentID;
	}

	public Integer getVolume() {
		return volume;
	}

	public void setVolume(Integer volume) {
		this.volume = volume;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
