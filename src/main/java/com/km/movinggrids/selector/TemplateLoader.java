/*
 * Builds collage layout templates from the JSON asset coordinate.txt. Both load methods read the
 * whole asset and look up root[groupName][listName] as an array of templates. They turn one
 * entry's base_width, base_height and blocks into a LayoutTemplate whose blocks are lists of
 * ControlPoint read from each block's points. scaleTemplate then maps those design-space
 * coordinates onto a view by scaling and offsetting each point. The asset is reread and reparsed
 * on every load call.
 */
package com.km.movinggrids.selector;

import android.content.Context;

import com.km.movinggrids.template.LayoutTemplate;
import com.km.movinggrids.view.ControlPoint;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateLoader {

    /**
     * Reads the asset in one read sized by available(), decodes it with the platform default
     * charset, and returns null if opening or reading fails.
     */
    private String readCoordinateAsset(Context context) {
        InputStream is;
        String asset = "coordinate.txt";
        int size;
        String text = null;
        try {
            is = context.getAssets().open(asset);

            size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            text = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return text;
    }

    public LayoutTemplate loadRandomTemplate(Context context, String groupName, String listName) {

        LayoutTemplate template = null;
        String json;

        json = this.readCoordinateAsset(context);

        try {
            // A parse or lookup failure, including a missing key, is a JSONException and makes the
            // method return null.
            JSONObject jRoot = new JSONObject(json);
            JSONArray jMainArray = jRoot.getJSONObject(groupName).getJSONArray(listName);
            Random random = new Random();
            // Picks uniformly among the list's templates; an empty list makes nextInt throw
            // IllegalArgumentException, which the JSONException handler does not catch.
            int index = random.nextInt(jMainArray.length());
            JSONObject templateJson = jMainArray.getJSONObject(index);
            template = new LayoutTemplate();
            template.baseWidth = templateJson.getInt("base_width");
            template.baseHeight = templateJson.getInt("base_height");
            // Records the chosen position in the list; loadTemplate takes such a position as
            // templateIndex.
            template.variantIndex = index;

            JSONArray jTemplateBlocksArray = templateJson.getJSONArray("blocks");

            List<List<ControlPoint>> blocks = new ArrayList<List<ControlPoint>>();
            for (int j = 0; j < jTemplateBlocksArray.length(); j++) {
                JSONArray jListArray = jTemplateBlocksArray.getJSONObject(j).getJSONArray("points");

                List<ControlPoint> list = new ArrayList<ControlPoint>();
                for (int k = 0; k < jListArray.length(); k++) {

                    int x = jListArray.getJSONObject(k).getInt("x");
                    int y = jListArray.getJSONObject(k).getInt("y");
                    int axis = jListArray.getJSONObject(k).getInt("resize_direction");
                    // resize_direction becomes the point's axis and isDragable its active flag;
                    // all four keys are required for each point.
                    boolean isDragable = jListArray.getJSONObject(k).getBoolean("isDragable");

                    ControlPoint p = new ControlPoint();
                    p.active = isDragable;
                    p.x = x;
                    p.y = y;
                    p.axis = axis;

                    list.add(p);

                }

                blocks.add(list);
            }
            template.blocks = blocks;
        } catch (JSONException e) {
            e.printStackTrace();
            template = null;
        }

        return template;

    }

    /**
     * Same parsing as loadRandomTemplate, but for a given position; variantIndex is left at its
     * default 0.
     */
    public LayoutTemplate loadTemplate(Context context, String groupName, String listName, int templateIndex) {
        LayoutTemplate template = null;
        String json;

        json = readCoordinateAsset(context);
        try {
            JSONObject jRoot = new JSONObject(json);
            JSONArray jMainArray = jRoot.getJSONObject(groupName).getJSONArray(listName);
            // An index outside the array raises JSONException, so the method returns null.
            JSONObject templateJson = jMainArray.getJSONObject(templateIndex);

            template = new LayoutTemplate();
            template.baseWidth = templateJson.getInt("base_width");
            template.baseHeight = templateJson.getInt("base_height");

            JSONArray jTemplateBlocksArray = templateJson.getJSONArray("blocks");

            List<List<ControlPoint>> blocks = new ArrayList<List<ControlPoint>>();
            for (int j = 0; j < jTemplateBlocksArray.length(); j++) {
                JSONArray jListArray = jTemplateBlocksArray.getJSONObject(j).getJSONArray("points");

                List<ControlPoint> list = new ArrayList<ControlPoint>();
                for (int k = 0; k < jListArray.length(); k++) {

                    int x = jListArray.getJSONObject(k).getInt("x");
                    int y = jListArray.getJSONObject(k).getInt("y");
                    int axis = jListArray.getJSONObject(k).getInt("resize_direction");
                    boolean isDragable = jListArray.getJSONObject(k).getBoolean("isDragable");

                    ControlPoint p = new ControlPoint();
                    p.active = isDragable;
                    p.x = x;
                    p.y = y;
                    p.axis = axis;

                    list.add(p);

                }

                blocks.add(list);
            }
            template.blocks = blocks;
        } catch (JSONException e) {
            e.printStackTrace();
            template = null;
        }

        return template;
    }

    /**
     * Scales, then translates, every point in place and returns the same template, so a second
     * call compounds the scaling. For example, baseWidth 1000, viewWidth 500 and xTranslate 20 map
     * x 400 to 400*0.5+20 = 220.
     */
    public LayoutTemplate scaleTemplate(LayoutTemplate template, float viewWidth, float viewHeight, float xTranslate, float yTranslate) {

        float xMultiple = viewWidth / template.baseWidth;
        float yMultiple = viewHeight / template.baseHeight;

        for (int i = 0; i < template.blocks.size(); i++) {
            for (int j = 0; j < template.blocks.get(i).size(); j++) {
                template.blocks.get(i).get(j).x *= xMultiple;
                template.blocks.get(i).get(j).x += xTranslate;
                template.blocks.get(i).get(j).y *= yMultiple;
                template.blocks.get(i).get(j).y += yTranslate;
            }
        }

        return template;


    }
}
