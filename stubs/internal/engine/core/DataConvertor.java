// Stand-in for the vendor SDK's storage base class (outside code): turns an entity into
// ContentValues for a row and back from a Cursor.
package internal.engine.core;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class DataConvertor<T> {
    public abstract ContentValues toContentValues(T item);

    public abstract T fromCursor(Cursor cursor);
}
