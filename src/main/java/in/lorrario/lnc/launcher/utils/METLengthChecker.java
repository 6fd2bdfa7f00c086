/*
 * Abstract strategy that returns a length for a character sequence, leaving the counting rule to
 * subclasses.
 */
package in.lorrario.lnc.launcher.utils;

public abstract class METLengthChecker {
    public abstract int getLength(CharSequence editable);
}
