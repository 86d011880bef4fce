/*
 * Lists the shape kinds the native recognizer can report. Each kind is paired with an integer code
 * that crosses the JNI boundary. Codes are assigned in declaration order as the class initializes:
 * the first constant fixes 0, and each later one takes the next counter value, so every code here
 * equals its constant's ordinal. swigValue gives the code to send to native code, and swigToEnum
 * turns a returned code back into a constant.
 */
package com.samsung.recognitionengine;

public enum ShapeType {
    ShapeType_Unknown(0),
    ShapeType_Circle,
    ShapeType_Ellipse,
    ShapeType_Rect,
    ShapeType_Star4,
    ShapeType_Star5,
    ShapeType_Star6,
    ShapeType_Cross,
    ShapeType_LShape,
    ShapeType_Chevron,
    ShapeType_Hexagon,
    ShapeType_Elongated_Hexagon,
    ShapeType_Triangle,
    ShapeType_Parallelogram,
    ShapeType_Line,
    ShapeType_Arc,
    ShapeType_Angle,
    ShapeType_CubicBezierCurve,
    ShapeType_Arrow,
    ShapeType_DoubleArrow,
    ShapeType_LeftArrow,
    ShapeType_LeftRightArrow,
    ShapeType_ConcaveArrow,
    ShapeType_Moon,
    ShapeType_Diamond,
    ShapeType_Square,
    ShapeType_Trapezium,
    ShapeType_Isosceles_Trapezium,
    ShapeType_RightAngled_Trapezium,
    ShapeType_Pentagon,
    ShapeType_Pentagon_Equilateral,
    ShapeType_ConcaveFlag,
    ShapeType_Heptagon,
    ShapeType_SandGlass,
    ShapeType_Triangle_Equilateral,
    ShapeType_Triangle_Isosceles,
    ShapeType_Triangle_RightAngled,
    ShapeType_Triangle_RightAngled_Isosceles,
    ShapeType_Table,
    ShapeType_SmileHappy,
    ShapeType_SmileSad,
    ShapeType_SmileDisappointed,
    ShapeType_SmileSurprised,
    ShapeType_SmileConfused,
    ShapeType_PieChart,
    ShapeType_ChartAxis,
    ShapeType_Radical,
    ShapeType_Summation,
    ShapeType_Integral,
    ShapeType_Sigma,
    ShapeType_Pentagram,
    ShapeType_Hexagram,
    ShapeType_Infinity,
    ShapeType_Heart,
    ShapeType_Pie,
    ShapeType_Chord,
    ShapeType_LeftBrace,
    ShapeType_RightBrace,
    ShapeType_Cone,
    ShapeType_Sphere,
    ShapeType_Ellipsoid,
    ShapeType_Tetrahedron,
    ShapeType_ColumnChart,
    ShapeType_BarChart,
    ShapeType_PyramidChartVertical,
    ShapeType_PyramidChartHorizontal,
    ShapeType_LineChart,
    ShapeType_Cylinder,
    ShapeType_Cube,
    ShapeType_LeftSquareBracket,
    ShapeType_RightSquareBracket,
    ShapeType_FlowchartTerminator,
    /**
     * Its code, 72, equals the number of constants declared before it, ShapeType_Unknown included,
     * so it works as a count of the shape kinds.
     */
    ShapeType_ShapesCount;

    public final int swigValue() {
        return this.swigValue;
    }

    /**
     * Tries the code as an array index first, which succeeds whenever codes match ordinals; for
     * example, 3 returns ShapeType_Rect. Otherwise it scans every constant for a matching code and
     * throws IllegalArgumentException when none matches, including for negative input.
     */
    public static ShapeType swigToEnum(int swigValue) {
        ShapeType[] swigValues = ShapeType.class.getEnumConstants();
        if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
            return swigValues[swigValue];
        }
        ShapeType[] constants = swigValues;
        int length = constants.length;

        int index;
        for (index = 0; index < length; ++index) {
            ShapeType swigEnum = constants[index];
            if (swigEnum.swigValue == swigValue) {
                return swigEnum;
            }
        }

        throw new IllegalArgumentException("No enum " + ShapeType.class + " with value " + swigValue);
    }

    /**
     * Takes the shared counter and then advances it, so a constant's position in the list decides
     * its code.
     */
    private ShapeType() {
        this.swigValue = ShapeType$SwigNext.next++;
    }

    /**
     * Fixes an explicit code and moves the counter just past it, so the constants that follow
     * continue from swigValue + 1.
     */
    private ShapeType(int swigValue) {
        this.swigValue = swigValue;
        ShapeType$SwigNext.next = swigValue + 1;
    }

    /**
     * Copies another constant's code and continues numbering after it, which gives two constants
     * the same code.
     */
    private ShapeType(ShapeType swigEnum) {
        this.swigValue = swigEnum.swigValue;
        ShapeType$SwigNext.next = this.swigValue + 1;
    }

    private final int swigValue;
}
