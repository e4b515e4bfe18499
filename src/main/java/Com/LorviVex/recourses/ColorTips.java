/*
 * Builds one HTML string from sixteen single-character font tags, each with its own colour, and
 * shows it as a long toast. Every call reassigns all sixteen static fields and the combined html
 * field before rendering, so nothing from an earlier call carries over; the fields only hold the
 * pieces between assignment and concatenation.
 */
package Com.LorviVex.recourses;

import android.content.Context;
import android.text.Html;
import android.widget.Toast;

public class ColorTips {
    private static String cha;
    private static String ling;
    private static String wei;
    private static String feng;
    private static String zi;
    private static String qi;
    private static String luo;
    private static String giao;
    private static String wu;
    private static String you;
    private static String min;
    private static String veg;
    private static String luo2;
    private static String ci;
    private static String hua;
    private static String veg2;
    private static String html;
    public static void onShow(Context context){
        cha=("<font color='#E6FB00'>甲</font>");
        ling=("<font color='#00FB32'>乙</font>");
        wei=("<font color='#90CAF9'>丙</font>");
        feng=("<font color='#42A5F5'>丁</font>");
        zi=("<font color='#FBC02D'>╰</font>");
        qi=("<font color='#FFAB91'>戊</font>");
        luo=("<font color='#F57C00'>己</font>");
        giao=("<font color='#FFE57F'>庚</font>");
        wu=("<font color='#C6FF00'>辛</font>");
        you=("<font color='#B9F6CA'>【</font>");
        min=("<font color='#00E5FF'>壬</font>");
        veg=("<font color='#B3E5FC'>癸</font>");
        luo2=("<font color='#B9F6CA'>】</font>");
        ci=("<font color='#E6FB00'>甲</font>");
        hua=("<font color='#F57F17'>╰</font>");
        veg2=("<font color='#FFAB91'>戊</font>");

        // The order of concatenation is the order in which the coloured characters appear in the
        // toast.
        html=("" +
                cha +
                ling +
                wei +
                feng +
                zi +
                qi +
                luo +
                giao +
                wu +
                you +
                min +
                veg +
                luo2 +
                ci +
                hua +
                veg2);

        // Html.fromHtml turns each font tag into a coloured span. The callers shown here all reach
        // this from an activity's onCreate on the main thread.
        Toast.makeText(context, Html.fromHtml(html), Toast.LENGTH_LONG).show();
    }
}
