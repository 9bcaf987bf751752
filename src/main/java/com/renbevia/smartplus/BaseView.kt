package com.renbevia.smartplus

/**
 * Class base for all views from MVP architecture
 */
public interface BaseView
