/*
 * Converts a note page's image list to and from a JSON array. noteImgToJsonArray writes seven keys
 * per image: imgUrl, transX, transY, width, height, position and canEdit. parseNoteImgArray reads
 * those same seven keys back and fills the remaining image fields (user, classroom, index, unique
 * tag) from its arguments and the owning note rather than from the JSON.
 */
package com.xh.note.editor.data.utils;

import android.text.TextUtils;

import com.xh.note.editor.data.bean.NoteBean;
import com.xh.note.editor.data.bean.NoteImgBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * notebean和nodeImgBean子类转换工具
 */
public class ParseImgUtil {


    /**
     * Returns null rather than an empty array when the note or its list is null; an empty list
     * gives an empty array.
     */
    public static JSONArray noteImgToJsonArray(NoteBean noteBean) {
        if (noteBean == null ) {
            return null;
        }
        List<NoteImgBean> listImg = noteBean.getNoteImgBeanList();
        if (listImg == null) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (NoteImgBean noteImgBean : listImg) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("imgUrl", noteImgBean.getImgUrl());
                jsonObject.put("transX", noteImgBean.getTransX());
                jsonObject.put("transY", noteImgBean.getTransY());
                jsonObject.put("width", noteImgBean.getWidth());
                jsonObject.put("height", noteImgBean.getHeight());
                jsonObject.put("position", noteImgBean.getPosition());
                jsonObject.put("canEdit", noteImgBean.isCanEdit());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }



    public static void parseNoteImgArray(NoteBean noteBean, long userId, String classroomId, String img) {


        // A null note or a null or empty string leaves the note's current image list as it is.
        if (noteBean == null || TextUtils.isEmpty(img)) {
            return ;
        } else {
            try {
                JSONArray jsonArray = new JSONArray(img);
                int size = jsonArray.length();
                List<NoteImgBean> listImg = new ArrayList<>();
                NoteImgBean noteImgBean;
                JSONObject jsonObject;
                for (int i = 0; i < size; i++) {
                    noteImgBean = new NoteImgBean();
                    // getJSONObject throws if an element is not an object; the catch below then
                    // ends the whole parse, and since the list is only set after the loop, the
                    // note keeps its old images.
                    jsonObject = jsonArray.getJSONObject(i);
                    noteImgBean.setUserId(userId);
                    noteImgBean.setIndex(noteBean.getNoteSort());
                    noteImgBean.setUniqueTag(noteBean.getUniqueTag());
                    noteImgBean.setClassroomId(classroomId);
                    // A missing imgUrl gives null, missing numbers default to 0, and a missing
                    // canEdit defaults to true.
                    noteImgBean.setImgUrl(jsonObject.optString("imgUrl",null));
                    noteImgBean.setTransX(jsonObject.optInt("transX"));
                    noteImgBean.setTransY(jsonObject.optInt("transY"));
                    noteImgBean.setWidth(jsonObject.optInt("width"));
                    noteImgBean.setHeight(jsonObject.optInt("height"));
                    noteImgBean.setPosition(jsonObject.optInt("position"));
                    noteImgBean.setCanEdit(jsonObject.optBoolean("canEdit",true));
                    listImg.add(noteImgBean);
                }
                noteBean.setNoteImgBeanList(listImg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
