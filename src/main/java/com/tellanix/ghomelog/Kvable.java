/*
 * Lets an entity turn itself into a list of key-value pairs.
 */
package com.tellanix.ghomelog;

import java.util.List;

/**
 * 实体类实现这个接口转换成kv
 */
public interface Kvable {
  List<Kv> toKvList();
}
