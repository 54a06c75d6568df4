/*
 * Saves and loads five string fields per unit and question in the app's private SharedPreferences
 * file named after the package, one key per field.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public final class QuestionStore {

    public QuestionStore(Context context) {
        this.context = context;
    }

    /**
     * Returns all five fields, or an empty list when field 0 is empty or absent or reading fails.
     * Missing later fields come back as empty strings.
     */
    public final ArrayList<String> loadQuestion(int unit, int question) {
        ArrayList<String> fields = new ArrayList<>();
        try {
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // For unit 2, question 3, the keys are "QData[2][3][0]" through "QData[2][3][4]".
            String key = "QData[" + unit + "][" + question + "]";

            // An empty first field means nothing is stored for this question
            String verb = sp.getString(key + "[0]", "");
            if (!verb.equals("")) {
                fields.add(verb);
                fields.add(sp.getString(key + "[1]", ""));
                fields.add(sp.getString(key + "[2]", ""));
                fields.add(sp.getString(key + "[3]", ""));
                fields.add(sp.getString(key + "[4]", ""));
            }
        } catch (Exception ex) {
        }
        return fields;
    }

    public final void saveQuestion(int unit, int question, ArrayList<String> data) {
        try {
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            String key = "QData[" + unit + "][" + question + "]";

            // data needs at least five entries. A shorter list throws here and the exception is
            // swallowed; since apply is never reached, nothing is written.
            spe.putString(key + "[0]", data.get(0));
            spe.putString(key + "[1]", data.get(1));
            spe.putString(key + "[2]", data.get(2));
            spe.putString(key + "[3]", data.get(3));
            spe.putString(key + "[4]", data.get(4));
            spe.apply();

        } catch (Exception ex) {
        }
    }

    public final Context context;
}
