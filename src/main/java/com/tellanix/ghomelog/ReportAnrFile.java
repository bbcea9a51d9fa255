/*
 * Declares ReportAnrFile, an empty public class without fields or methods.
 */
package com.tellanix.ghomelog;

public class ReportAnrFile {
}
