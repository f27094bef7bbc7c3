package com.talrivex.magnifier.factory;

/**
 * 文字高亮显示(颜色、字体等发生改变)
 */
public interface TextLighter {
    
    /**
     * 高亮
     * @param origin 原始文本
     * @return 是否需要高亮标记
     */
    public boolean light(String origin);
}
