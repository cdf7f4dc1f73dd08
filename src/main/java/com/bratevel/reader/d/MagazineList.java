package com.bratevel.reader.d;

import java.util.ArrayList;

/**
 * The issues on the user's shelf.
 */
public class MagazineList extends ArrayList<BookInfo> {
}
