package com.talrivex.magnifier.factory;

/**
 * 文本转换器
 */
public interface TextConvertor {
    
    /**
     * 将指定文本转换成其他文本
     * @param origin 原来文本
     * @return 转换后的文本
     */
    public String convert(String origin);
}
