/*
 * Checks the static rules in PuttingIndicatorUtil and UnitConverterUtil with no app launched.
 * These cover the class of each angle at and just past its bounds, the performance scores and
 * their weighted total, the statistics of a list of values, and the unit conversions. Each test
 * calls the utilities directly and compares the results with numbers worked out by hand.
 */
package com.epson.mtputter;

import static org.junit.Assert.assertEquals;

import com.epson.mtputter.dto.FeetInch;
import com.epson.mtputter.dto.PuttingAnalysisResultInfo;
import com.epson.mtputter.dto.StatisticalInfo;
import com.epson.mtputter.util.PuttingIndicatorUtil;
import com.epson.mtputter.util.UnitConverterUtil;

import java.util.Arrays;

import org.junit.Test;

/** The rules the analysis screens show: indicator classes, performance scores, units. */
public class IndicatorRulesTest {

    @Test
    public void classificationsIncludeTheirBounds() {
        // The bounds are inclusive. Face angle within plus or minus the given range is square, hit
        // point within plus or minus 5 is center, delta loft within plus or minus 1 is square, and
        // attack angle from 0 to 2 is level. One tenth past a bound changes the class.
        assertEquals("square", PuttingIndicatorUtil.getFaceAngleClassification(1.5f, 1.5f));
        assertEquals("opened", PuttingIndicatorUtil.getFaceAngleClassification(1.6f, 1.5f));
        assertEquals("closed", PuttingIndicatorUtil.getFaceAngleClassification(-1.6f, 1.5f));
        assertEquals("center", PuttingIndicatorUtil.getHitpointAngleClassification(-5f));
        assertEquals("heel", PuttingIndicatorUtil.getHitpointAngleClassification(-5.1f));
        assertEquals("toe", PuttingIndicatorUtil.getHitpointAngleClassification(5.1f));
        assertEquals("square", PuttingIndicatorUtil.getDeltaLoftAngleClassification(1f));
        assertEquals("plus", PuttingIndicatorUtil.getDeltaLoftAngleClassification(1.1f));
        assertEquals("minus", PuttingIndicatorUtil.getDeltaLoftAngleClassification(-1.1f));
        assertEquals("level", PuttingIndicatorUtil.getAttackAngleClassification(0f));
        assertEquals("level", PuttingIndicatorUtil.getAttackAngleClassification(2f));
        assertEquals("downward", PuttingIndicatorUtil.getAttackAngleClassification(-0.1f));
        assertEquals("upward", PuttingIndicatorUtil.getAttackAngleClassification(2.1f));
    }

    @Test
    public void scoresLoseTwentyPointsPerPassRangeAndStopAtZero() {
        // For a distance of 2 the range is asin(5.4 / 200) in degrees, about 1.547. A face angle
        // of exactly that range scores 80, which is 20 below a perfect 100.
        float range = PuttingIndicatorUtil.convertDistanceToTargetDegree(2f);
        assertEquals(Math.toDegrees(Math.asin(5.4 / 200)), range, 1e-4);
        assertEquals(100f, PuttingIndicatorUtil.valueToFacePS(0f, 2f), 1e-3);
        assertEquals(80f, PuttingIndicatorUtil.valueToFacePS(range, 2f), 1e-3);
        assertEquals(80f, PuttingIndicatorUtil.valueToHitpointPS(-5f), 1e-3);
        // A hit point of 40 is far enough out that its score would fall below zero, so it stops at
        // 0.
        assertEquals(0f, PuttingIndicatorUtil.valueToHitpointPS(40f), 1e-3);
        assertEquals(100f, PuttingIndicatorUtil.valueToAttackPS(1f), 1e-3);

        PuttingAnalysisResultInfo putt = new PuttingAnalysisResultInfo();
        putt.setImpactFaceAngle(0f);
        putt.setHorizontalHitPoint(-5f);
        putt.setDeltaLoftAngle(0f);
        putt.setImpactAttackAngle(1f);
        // The four scores are averaged with weights 9, 7, 5 and 5 over their sum of 26, in the
        // same order as the putt fields set above.
        float total = (100 * 9 + 80 * 7 + PuttingIndicatorUtil.valueToDeltaLoftPS(0f) * 5 + 100 * 5) / 26;
        assertEquals(total, PuttingIndicatorUtil.valueToTotalPS(putt, 2f), 1e-3);
    }

    @Test
    public void statisticsUseThePopulationDeviationAndAnInclusiveTarget() {
        // For 1, 2, 3 and 6 the mean is 3, and the squared deviations 4, 1, 0 and 9 sum to 14.
        // Dividing by the count 4, not 3, gives a variance of 3.5. The target bounds 2 and 3 are
        // inclusive, so 2 of 4 values hit, which gives 0.5. A single value has a deviation of 0.
        StatisticalInfo stats = PuttingIndicatorUtil.valueToStatisticalInfo(Arrays.asList(1f, 2f, 3f, 6f), 2f, 3f);
        assertEquals(4, stats.getCount());
        assertEquals(3f, stats.getAverage(), 1e-6);
        assertEquals(Math.sqrt(3.5), stats.getStandardDeviation(), 1e-5);
        assertEquals(0.5f, stats.getTargetProability(), 1e-6);
        assertEquals(0f, PuttingIndicatorUtil.valueToStatisticalInfo(Arrays.asList(5f), 2f, 3f)
                .getStandardDeviation(), 0f);
    }

    @Test
    public void unitsConvertBothWays() {
        // 6 ft is 72 in, or 182.88 cm, which rounds to 183. 170 cm is about 66.9 in, shown as 5 ft
        // 7 in.
        assertEquals(183, UnitConverterUtil.unitConverterCm(6, 0));
        FeetInch height = UnitConverterUtil.unitConverterFeetInch(170);
        assertEquals(5, height.getFeet());
        assertEquals(7, height.getInch());
        assertEquals(6, UnitConverterUtil.unitConverterFeetInch(230).getInch());
        // roundDown truncates to one decimal, so 1.99 becomes 1.9 and not 2.0. An unknown server
        // unit string maps to 0, and local unit 2 survives a trip to the server form and back.
        assertEquals(1.9f, UnitConverterUtil.roundDown(1.99f, 1), 0f);
        assertEquals(2, UnitConverterUtil.getDefualtDispUnit("us"));
        assertEquals(1, UnitConverterUtil.getDefualtDispUnit("jp"));
        assertEquals(2, UnitConverterUtil.convertDispUnitServerToLocal(UnitConverterUtil.convertDispUnitLocalToServer(2)));
        assertEquals(0, UnitConverterUtil.convertDispUnitServerToLocal("furlongs"));
        assertEquals(0.0254f, UnitConverterUtil.convertInchToMeter(1f), 1e-6);
    }
}
