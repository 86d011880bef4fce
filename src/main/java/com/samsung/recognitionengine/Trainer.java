/*
 * Collects training signatures and turns them into a UserModel through a native trainer. Each
 * addSignature call forwards a Signature and maps the native result code to an EResult. The
 * simplicity-checking and validate-next-signature flags live on the native side and are only set
 * and read through this wrapper. trainModel returns a UserModel that owns its native object, so
 * that model must be deleted or left to finalization independently of this Trainer.
 */
package com.samsung.recognitionengine;

public class Trainer {
    /**
     * Public limits on signature length and count. This class does not test them itself; checking
     * happens inside the native addSignature and is reported through an EResult.
     */
    public static final int MIN_NUMBER_OF_POINTS_IN_SIGNATURE = 5;
    public static final int MIN_SIGNATURES_AMOUNT = 3;
    public static final int MAX_SIGNATURES_AMOUNT = 20;
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected Trainer(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(Trainer obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected void finalize() {
        this.delete();
    }

    /**
     * Synchronized and pointer-zeroing, so the native trainer is freed at most once.
     */
    public synchronized void delete() {
        if(this.swigCPtr != 0L) {
            if(this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_Trainer(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }
    }

    public Trainer() {
        this(RecognitionEngineJNI.new_Trainer(), true);
    }

    public long getSignaturesNumber() {
        return RecognitionEngineJNI.Trainer_getSignaturesNumber(this.swigCPtr, this);
    }

    public void setSimplicityChecking(boolean value) {
        RecognitionEngineJNI.Trainer_setSimplicityChecking(this.swigCPtr, this, value);
    }

    public boolean isSimplicityChecking() {
        return RecognitionEngineJNI.Trainer_isSimplicityChecking(this.swigCPtr, this);
    }

    public void setValidateNextSignature(boolean value) {
        RecognitionEngineJNI.Trainer_setValidateNextSignature(this.swigCPtr, this, value);
    }

    public boolean getValidateNextSignature() {
        return RecognitionEngineJNI.Trainer_getValidateNextSignature(this.swigCPtr, this);
    }

    public Trainer.EResult addSignature(Signature s) {
        // A null Signature sends pointer 0, and a native code outside EResult makes swigToEnum
        // throw IllegalArgumentException.
        return Trainer.EResult.swigToEnum(RecognitionEngineJNI.Trainer_addSignature(this.swigCPtr, this, Signature.getCPtr(s), s));
    }

    public UserModel trainModel() {
        // The result is created as owning its pointer, so deleting it frees the native model.
        return new UserModel(RecognitionEngineJNI.Trainer_trainModel(this.swigCPtr, this), true);
    }

    /**
     * Result codes of addSignature, numbered from RES_OK = 0 in declaration order, so
     * ERR_DECREASING_TIMESTAMPS is 1 and WARN_SIGNATURE_IS_SIMPLE is 6.
     */
    public static enum EResult {
        RES_OK(0),
        ERR_DECREASING_TIMESTAMPS,
        ERR_NOT_ENOUGH_POINTS_IN_SIGNATURE,
        ERR_EMPTY_STROKES_NOT_ALLOWED,
        ERR_MAX_SIGNATURES_AMOUNT_EXCEEDED,
        ERR_SIGNATURE_WOULD_INVALIDATE_MODEL,
        WARN_SIGNATURE_IS_SIMPLE;

        public final int swigValue() {
            return this.swigValue;
        }

        public static Trainer.EResult swigToEnum(int swigValue) {
            Trainer.EResult[] swigValues = Trainer.EResult.class.getEnumConstants();
            // The index fast path succeeds whenever codes match ordinals, which holds for all
            // seven constants; the scan only runs for unknown codes and then throws.
            if(swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            } else {
                Trainer.EResult[] constants = swigValues;
                int length = constants.length;

                int index;
                for(index = 0; index < length; ++index) {
                    Trainer.EResult swigEnum = constants[index];
                    if(swigEnum.swigValue == swigValue) {
                        return swigEnum;
                    }
                }

                throw new IllegalArgumentException("No enum " + Trainer.EResult.class + " with value " + swigValue);
            }
        }

        private EResult() {
            // Post-increment hands out the current counter value, so each constant gets the code
            // after the previous one.
            this.swigValue = Trainer.EResult.SwigNext.next++;
        }

        private EResult(int swigValue) {
            this.swigValue = swigValue;
            Trainer.EResult.SwigNext.next = swigValue + 1;
        }

        private EResult(Trainer.EResult swigEnum) {
            this.swigValue = swigEnum.swigValue;
            Trainer.EResult.SwigNext.next = this.swigValue + 1;
        }

        private final int swigValue;

        /**
         * Holds the counter outside the enum because Java forbids enum constructors from using the
         * enum's own non-constant static fields. Since constants are built in declaration order,
         * next steps through 0, 1, 2 and on.
         */
        private static class SwigNext {
            private static int next = 0;

            private SwigNext() {
            }
        }
    }
}
