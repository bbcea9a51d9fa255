/*
 * An immutable key-value pair; ToString writes a null value as JSON null.
 */
package com.tellanix.ghomelog;

/**
 * One field of a log record: its key and its value (a number, a string or any other object).
 */
public class Kv {
    public final String key;
    public final Object value;

    public Kv(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
