/*
 * Empty class with no fields or methods; CountData holds one as an instance field.
 */
package com.sellelix.Data;

public class BoxData {

}
