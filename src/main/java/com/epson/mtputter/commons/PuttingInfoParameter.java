/*
 * Holds fixed numeric settings for putting analysis: seven indicator type codes, accept and
 * histogram ranges with bin steps for each measured quantity, four-entry lists for backspan, speed
 * and meter displays, and weights and targets for a putting score. Nothing is computed here. Each
 * scalar member is a constant, and each array is built once when the class loads. Callers read
 * every member statically.
 */
package com.epson.mtputter.commons;

public class PuttingInfoParameter {
  /**
   * Private, so no instance can be made; every member is static.
   */
  private PuttingInfoParameter() {
  }

  /**
   * Detail indicator types. (0=Face,1=Square,2=FaceLine,3=Backspan,4=Speed,5=Delta
   * Loft,6=Attack)
   */
  public static final int DETAIL_INDICATOR_SELECT_TYPE_FACE = 0;
  /**
   * Codes run from 0 to 6 with no gaps and no duplicates, so a switch over them covers seven
   * cases.
   */
  public static final int DETAIL_INDICATOR_SELECT_TYPE_SQUARE = 1;
  public static final int DETAIL_INDICATOR_SELECT_TYPE_FACE_LINE = 2;
  public static final int DETAIL_INDICATOR_SELECT_TYPE_BACK_SPAN = 3;
  public static final int DETAIL_INDICATOR_SELECT_TYPE_SPEED = 4;
  public static final int DETAIL_INDICATOR_SELECT_TYPE_DELTA_LOFT = 5;
  public static final int DETAIL_INDICATOR_SELECT_TYPE_ATTACK = 6;
  /**
   * Cup radius.
   */
  public static final float CUP_RADIUS = (float) 5.4;
  /**
   * Frequency Distribution Parameters
   */
  // FACE
  public static final float DETAIL_TYPE_FACE_ACCEPT_RANGE_MAX = (float) 5.0;
  /**
   * For face, the accept span divided by the step gives (5 - -5) / 0.5 = 20 bins, and the
   * histogram range matches the accept range.
   */
  public static final float DETAIL_TYPE_FACE_ACCEPT_RANGE_MIN = (float) -5.0;
  public static final float DETAIL_TYPE_FACE_BIN_STEP_SIZE = (float) 0.5;
  public static final float DETAIL_TYPE_FACE_HISTOGRAM_ACCEPT_RANGE_MAX = (float) 5.0;
  public static final float DETAIL_TYPE_FACE_HISTOGRAM_ACCEPT_RANGE_MIN = (float) -5.0;
  // SQUARE
  public static final float DETAIL_TYPE_SQUARE_ACCEPT_RANGE_MAX = (float) 5.0;
  /**
   * Square uses a step of 1.0, so its ±5 accept span gives 10 bins, while its ±10 histogram range
   * is twice as wide.
   */
  public static final float DETAIL_TYPE_SQUARE_ACCEPT_RANGE_MIN = (float) -5.0;
  public static final float DETAIL_TYPE_SQUARE_BIN_STEP_SIZE = (float) 1.0;
  public static final float DETAIL_TYPE_SQUARE_HISTOGRAM_ACCEPT_RANGE_MAX = (float) 10.0;
  public static final float DETAIL_TYPE_SQUARE_HISTOGRAM_ACCEPT_RANGE_MIN = (float) -10.0;
  // BACKSPAN
  public static final float[] DETAIL_TYPE_BACK_SPAN_RANGE_MIN_LIST
      = {(float) 10.0, (float) 10.0, (float) 10.0, (float) 10.0};
  /**
   * Each backspan list holds four entries read by position. At every index the span divided by the
   * bin size is 20; for example, index 3 gives (90 - 10) / 4.0 = 20. An index outside 0..3 throws
   * ArrayIndexOutOfBoundsException. The array references are final, but their elements can still
   * be written, and a write would change the value for every reader.
   */
  public static final float[] DETAIL_TYPE_BACK_SPAN_RANGE_MAX_LIST
      = {(float) 60.0, (float) 70.0, (float) 80.0, (float) 90.0};
  public static final float[] DETAIL_TYPE_BACK_SPAN_HISTOGRAM_RANGE_MIN_LIST
      = {(float) 10.0, (float) 10.0, (float) 10.0, (float) 10.0};
  public static final float[] DETAIL_TYPE_BACK_SPAN_HISTOGRAM_RANGE_MAX_LIST
      = {(float) 60.0, (float) 70.0, (float) 80.0, (float) 90.0};
  public static final float[] DETAIL_TYPE_BACK_SPAN_BIN_SIZE_LIST
      = {(float) 2.5, (float) 3.0, (float) 3.5, (float) 4.0};
  // SPEED
  public static final float[] DETAIL_TYPE_SPEED_RANGE_MIN_LIST
      = {(float) 1.0, (float) 1.0, (float) 1.0, (float) 1.0};
  /**
   * The speed lists follow the same pattern: (3 - 1) / 0.1, (4 - 1) / 0.15, (6 - 1) / 0.25 and (7
   * - 1) / 0.3 each give 20. Steps such as 0.1 and 0.15 have no exact float form, so adding them
   * up repeatedly may land slightly off a range edge.
   */
  public static final float[] DETAIL_TYPE_SPEED_RANGE_MAX_LIST
      = {(float) 3.0, (float) 4.0, (float) 6.0, (float) 7.0};
  public static final float[] DETAIL_TYPE_SPEED_HISTOGRAM_RANGE_MIN_LIST
      = {(float) 1.0, (float) 1.0, (float) 1.0, (float) 1.0};
  public static final float[] DETAIL_TYPE_SPEED_HISTOGRAM_RANGE_MAX_LIST
      = {(float) 3.0, (float) 4.0, (float) 6.0, (float) 7.0};
  public static final float[] DETAIL_TYPE_SPEED_BIN_SIZE_LIST
      = {(float) 0.1, (float) 0.15, (float) 0.25, (float) 0.3};
  // Circle Backspan Indicator
  public static final float[] DETAIL_TYPE_BACK_SPAN_CIRCLE_MAX_LIST
      = {(float) 50.0, (float) 50.0, (float) 50.0, (float) 70.0};   // backspan circle width max
  /**
   * With a division of 10, a circle maximum of 50 splits into 5 parts at indices 0 to 2, and 70
   * splits into 7 parts at index 3.
   */
  public static final float[] DETAIL_TYPE_BACK_SPAN_CIRCLE_DIVISION_LIST
      = {(float) 10.0, (float) 10.0, (float) 10.0, (float) 10.0};   // backspan circle division
  // Speed Meter Indicator
  public static final float[] SPEED_METER_DIVISION_LIST
      = {(float) 0.25, (float) 0.25,
      (float) 0.5, (float) 0.5};    // speedmeter division
  /**
   * Meter span divided by division gives 4 / 0.25 = 16, 6 / 0.25 = 24, 8 / 0.5 = 16 and 10 / 0.5 =
   * 20 parts, by index.
   */
  public static final float[] SPEED_METER_MIN_LIST
      = {(float) 0.0, (float) 0.0, (float) 0.0, (float) 0.0};
  public static final float[] SPEED_METER_MAX_LIST
      = {(float) 4.0, (float) 6.0, (float) 8.0, (float) 10.0};
  // hit point
  public static final float DETAIL_TYPE_HIT_POINT_ACCEPT_RANGE_MAX = (float) 25.0;
  public static final float DETAIL_TYPE_HIT_POINT_ACCEPT_RANGE_MIN = (float) -25.0;
  /**
   * For hit point, the ±25 accept span over the 2.0 step gives 25 bins. The ±20 histogram range is
   * narrower than the accept range, and the ±5 target band is centered on PS_VALUE_HITPOINT_T of
   * 0.
   */
  public static final float DETAIL_TYPE_HIT_POINT_BIN_STEP_SIZE = (float) 2.0;
  public static final float DETAIL_TYPE_HIT_POINT_TARGET_RANGE_MAX = (float) 5.0;
  public static final float DETAIL_TYPE_HIT_POINT_TARGET_RANGE_MIN = (float) -5.0;
  public static final float DETAIL_TYPE_HIT_POINT_HISTOGRAM_ACCEPT_RANGE_MAX = (float) 20.0;
  public static final float DETAIL_TYPE_HIT_POINT_HISTOGRAM_ACCEPT_RANGE_MIN = (float) -20.0;
  // ATTACK ANGLE
  public static final float DETAIL_TYPE_ATTACK_ACCEPT_RANGE_MAX = (float) 5.0;
  public static final float DETAIL_TYPE_ATTACK_ACCEPT_RANGE_MIN = (float) -5.0;
  public static final float DETAIL_TYPE_ATTACK_BIN_STEP_SIZE = (float) 0.5;
  /**
   * The attack target band of 0 to 2 is centered on PS_VALUE_ATTACK_T of 1.0, not on zero like the
   * ±5 accept range, which gives 20 bins at the 0.5 step.
   */
  public static final float DETAIL_TYPE_ATTACK_TARGET_RANGE_MAX = (float) 2.0;
  public static final float DETAIL_TYPE_ATTACK_TARGET_RANGE_MIN = (float) 0.0;
  public static final float DETAIL_TYPE_ATTACK_HISTOGRAM_ACCEPT_RANGE_MAX = (float) 5.0;
  public static final float DETAIL_TYPE_ATTACK_HISTOGRAM_ACCEPT_RANGE_MIN = (float) -5.0;
  // LOFT ANGLE
  public static final float DETAIL_TYPE_DELTA_LOFT_ACCEPT_RANGE_MAX = (float) 5.0;
  public static final float DETAIL_TYPE_DELTA_LOFT_ACCEPT_RANGE_MIN = (float) -5.0;
  public static final float DETAIL_TYPE_DELTA_LOFT_BIN_STEP_SIZE = (float) 0.5;
  /**
   * The delta loft target band of ±1 is centered on PS_VALUE_DELTA_LOFT_T of 0, and the ±5 accept
   * span gives 20 bins at the 0.5 step.
   */
  public static final float DETAIL_TYPE_DELTA_LOFT_TARGET_RANGE_MAX = (float) 1.0;
  public static final float DETAIL_TYPE_DELTA_LOFT_TARGET_RANGE_MIN = (float) -1.0;
  public static final float DETAIL_TYPE_DELTA_LOFT_HISTOGRAM_ACCEPT_RANGE_MAX = (float) 5.0;
  public static final float DETAIL_TYPE_DELTA_LOFT_HISTOGRAM_ACCEPT_RANGE_MIN = (float) -5.0;
  /**
   * PS(Putting Score) Parameters
   */
  // Total
  public static final float PS_VALUE_TOTAL_WA = (float) 5.0;    // attack angle
  /**
   * The four total weights sum to 5 + 5 + 9 + 7 = 26, with face given the largest weight.
   */
  public static final float PS_VALUE_TOTAL_WL = (float) 5.0;    // loft angle
  public static final float PS_VALUE_TOTAL_WF = (float) 9.0;    // face
  public static final float PS_VALUE_TOTAL_WH = (float) 7.0;    // hit point
  // ATTACK
  public static final float PS_VALUE_ATTACK_P = (float) 100.0;  // Acceptable ratio value
  public static final float PS_VALUE_ATTACK_T = (float) 1.0;    // Target value
  public static final float PS_VALUE_ATTACK_A = (float) 5.0;    // Acceptable range value
  public static final float PS_VALUE_ATTACK_TZ = (float) 1.0;    // Zero score difference value
  public static final float PS_VALUE_ATTACK_WA = (float) 1.0;    // Average weight coefficient
  // LOFT
  public static final float PS_VALUE_DELTA_LOFT_P = (float) 100.0;  // Acceptable ratio value
  public static final float PS_VALUE_DELTA_LOFT_T = (float) 0.0;    // Target value
  public static final float PS_VALUE_DELTA_LOFT_A = (float) 5.0;    // Acceptable range value
  public static final float PS_VALUE_DELTA_LOFT_TZ = (float) 1.0;    // Zero score difference value
  public static final float PS_VALUE_DELTA_LOFT_WA = (float) 1.0;    // Average weight coefficient
  // FACE
  public static final float PS_VALUE_FACE_P = (float) 100.0;  // Acceptable ratio value
  public static final float PS_VALUE_FACE_T = (float) 0.0;    // Target value
  public static final float PS_VALUE_FACE_A = (float) 5.0;    // Acceptable range value
  public static final float PS_VALUE_FACE_WA = (float) 1.0;    // Average weight coefficient
  // HITPOINT
  public static final float PS_VALUE_HITPOINT_P = (float) 100.0;  // Acceptable ratio value
  public static final float PS_VALUE_HITPOINT_T = (float) 0.0;    // Target value
  public static final float PS_VALUE_HITPOINT_A = (float) 5.0;    // Acceptable range value
  public static final float PS_VALUE_HITPOINT_TZ = (float) 5.0;    // Zero score difference value
  public static final float PS_VALUE_HITPOINT_WA = (float) 1.0;    // Average weight coefficient
  /**
   * Run Table parameters
   */
  public static final int[] TARGET_RUN_LIST = {3, 7, 12, 20};
}
