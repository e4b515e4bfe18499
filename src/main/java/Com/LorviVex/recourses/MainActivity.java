/*
 * Minimal launcher activity whose only work on creation is to unpack the bundled archive into both
 * target folders.
 */
package Com.LorviVex.recourses;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalArchiveData.LocalArchiveData(this);
    }
}
