/*
 * Stand-in for the host platform's field data types, as far as this module's field mappings name them.
 */
package kd.bos.algo;

public enum DataType {
    StringType, LongType, BigDecimalType, DateType
}
