/*
 * Integer ids for bindable properties, 0 for _all through 6 for title, mapped back to names by
 * DataBinderMapperImpl.
 */
package com.lorbeno.uluc.enterprise;

public class BR {
  public static final int _all = 0;

  public static final int org = 1;

  public static final int name = 2;

  public static final int count = 3;

  public static final int member = 4;

  public static final int group_type = 5;

  public static final int title = 6;
}
