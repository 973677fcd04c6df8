/*
 * Base class for the models. It supplies the remote service through getRemoteService. When a row
 * is loaded, it keeps every cursor column that matches no mapped Java field name as a string in
 * extraFields.
 */
package com.norlanix.wangpu.model;

import android.database.Cursor;

import com.activeandroid.Model;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public abstract class InternalModel extends Model {
	private static RemoteService remoteService;
	protected static RemoteService getRemoteService() {
		if (null == remoteService) {
			remoteService = RemoteService.Builder.createRemoteService();
		}
		return RemoteService.Builder.createRemoteService();
	}

  private Map<String, String> extraFields = new Hashtable<String, String>();

  public void loadFromCursor(Cursor cursor) {
    super.loadFromCursor(cursor);
    Collection<Field> fields = this.mTableInfo.getFields();
    List<String> actualFields = new ArrayList<String>();
    List<String> expectedFields =  new ArrayList<String>();
    String[] columnNames =  cursor.getColumnNames();
    for (Field field : fields) {
      actualFields.add(field.getName());
    }
    for (String columnName : columnNames) {
      // Matching uses the Java field name, not the column name, so a created_at column beside a
      // createdAt field lands in extraFields; Id is skipped below.
      if (!actualFields.contains(columnName)) {
        expectedFields.add(columnName);
      }
    }
    for (String field : expectedFields) {
      if (!field.equals("Id")) {
        // Hashtable rejects null values, so a column that reads as null throws. Entries from
        // earlier loads remain unless a new load overwrites them by name.
        extraFields.put(field, cursor.getString(cursor.getColumnIndex(field)));
      }
    }
  }

  public Map<String, String> getExtraFields() {
    return extraFields;
  }
}
