package com.talrivex.magnifier.factory;

/**
 * 数字转换器
 */
public interface NumberConvertor {
    
    /**
     * 数字转换
     */
    public String convert(double number);
}
