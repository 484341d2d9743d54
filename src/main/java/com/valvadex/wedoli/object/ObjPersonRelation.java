/*
 * Declares an empty class with no fields and no methods, so instances carry no data.
 */
package com.valvadex.wedoli.object;

public class ObjPersonRelation {
}
