/*
 * Stand-in for the drawable library's data-binding adapter (tech.linjiang.android.drawable), which
 * the registry doesn't serve. The layout's generated binding passes every drawable attribute of
 * every view state in a fixed order; this keeps the normal state's shape, solid colour, stroke and
 * corner radii and ignores the rest (other states, gradients, padding).
 */
package tech.linjiang.android.drawable;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

public final class Drawables {
    private Drawables() {
    }

    /**
     * p1 shape, p2 solid colour, p3 stroke colour, p4 stroke width, p7 corner radius, p8 to p11
     * the top-left, top-right, bottom-right and bottom-left radii (used when any is set).
     */
    public static void setViewBackground(
            View view, int p1, int p2, int p3, float p4, float p5, float p6, float p7, float p8,
            float p9, float p10, float p11, Object p12, Object p13, Object p14, int p15, int p16,
            Object p17, Object p18, float p19, float p20, float p21, float p22, float p23,
            float p24, float p25, float p26, float p27, float p28, float p29, int p30, Object p31,
            int p32, float p33, float p34, float p35, float p36, float p37, float p38, float p39,
            float p40, Object p41, Object p42, Object p43, int p44, int p45, Object p46,
            Object p47, float p48, float p49, float p50, float p51, float p52, float p53,
            float p54, float p55, float p56, float p57, float p58, int p59, Object p60, int p61,
            float p62, float p63, float p64, float p65, float p66, float p67, float p68, float p69,
            Object p70, Object p71, Object p72, int p73, int p74, Object p75, Object p76,
            float p77, float p78, float p79, float p80, float p81, float p82, float p83, float p84,
            float p85, float p86, float p87, int p88, Object p89, int p90, float p91, float p92,
            float p93, float p94, float p95, float p96, float p97, float p98, Object p99,
            Object p100, Object p101, int p102, int p103, Object p104, Object p105, float p106,
            float p107, float p108, float p109, float p110, float p111, float p112, float p113,
            float p114, float p115, float p116, int p117, Object p118, int p119, float p120,
            float p121, float p122, float p123, float p124, float p125, float p126, float p127,
            Object p128, Object p129, Object p130, int p131, int p132, Object p133, Object p134,
            float p135, float p136, float p137, float p138, float p139, float p140, float p141,
            float p142, float p143, float p144, float p145, int p146, Object p147, int p148,
            float p149, float p150, float p151, float p152, float p153, float p154, float p155,
            float p156, Object p157, Object p158, Object p159, int p160, int p161, Object p162,
            Object p163, float p164, float p165, float p166, float p167, float p168, float p169,
            float p170, float p171, float p172, float p173, float p174, int p175, Object p176,
            int p177, float p178, float p179, float p180, float p181, float p182, float p183,
            float p184, float p185, Object p186, Object p187, Object p188, int p189, int p190,
            Object p191, Object p192, float p193, float p194, float p195, float p196, float p197,
            float p198, float p199, float p200, float p201, float p202, float p203, Object p204,
            Object p205, Object p206, Object p207, Object p208, Object p209, Object p210) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(p1);
        drawable.setColor(p2);
        if (p4 > 0) {
            drawable.setStroke(Math.round(p4), p3);
        }
        if (p8 > 0 || p9 > 0 || p10 > 0 || p11 > 0) {
            drawable.setCornerRadii(new float[]{p8, p8, p9, p9, p10, p10, p11, p11});
        } else {
            drawable.setCornerRadius(p7);
        }
        view.setBackground(drawable);
    }
}
