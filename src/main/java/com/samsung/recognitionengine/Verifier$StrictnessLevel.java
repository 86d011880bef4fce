/*
 * Maps the native strictness setting to Java constants that each carry an int code. Verifier sends
 * swigValue to native code and turns returned codes back into constants with swigToEnum. With no
 * explicit values, codes come from the counter SwigNext.next starting at 0, giving High 0, Medium
 * 1 and Low 2.
 */
package com.samsung.recognitionengine;

public enum Verifier$StrictnessLevel {
  StrictnessLevel_High, StrictnessLevel_Medium, StrictnessLevel_Low;
  public final int swigValue() { return swigValue; }

  /**
   * Tries the constant at index swigValue first, which matches when codes follow declaration
   * order, so 1 gives StrictnessLevel_Medium. Otherwise it scans every constant and throws for an
   * unknown code such as 5.
   */
  public static Verifier$StrictnessLevel swigToEnum(int swigValue) {
    Verifier$StrictnessLevel[] swigValues = Verifier$StrictnessLevel.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (Verifier$StrictnessLevel swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + Verifier$StrictnessLevel.class + " with value " + swigValue);
  }

  private Verifier$StrictnessLevel() {
    this.swigValue = SwigNext.next++;
  }

  /**
   * An explicit code also moves the counter, so a following constant without a value continues
   * from code plus 1.
   */
  private Verifier$StrictnessLevel(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private Verifier$StrictnessLevel(Verifier$StrictnessLevel swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * A nested class holds the counter because enum constructors may not read the enum's own static
   * fields; it is initialized before the first constant is built.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
