/*
 * Holds one video clip choice: a duration label, a display title, a file path under App's material
 * directory and a relative path under start/ or video/ kept in loadPath. Three static factories
 * build fixed lists: getZc gives eight transition clips, getEnd eight ending clips and getStart
 * twenty source clips. Each call allocates a new list and asks App's context for the material path
 * once per entry. All fields are public and mutable, so a caller can change an entry after it is
 * built.
 */
package tai.mengzhu.circle.entity;

import java.util.ArrayList;
import java.util.List;

import tai.mengzhu.circle.App;

public class IconModel {
    public String title;
    public String path;
    /**
     * A preformatted label such as 00:02, stored as text and never parsed here.
     */
    public String time;
    public String loadPath;

    /**
     * Arguments come in the order time, title, path, loadPath, unlike the field order; all four
     * are Strings, so swapping two still compiles.
     */
    public IconModel(String time, String title, String path, String loadPath) {
        this.time = time;
        this.title = title;
        this.path = path;
        this.loadPath = loadPath;
    }

    /**
     * Entry n gets path materialPath + "/zc" + n + ".mp4" and loadPath "start/zc" + n + ".mp4";
     * for example, entry 3 is labelled 00:01 and points at zc3.mp4.
     */
    public static List<IconModel> getZc(){
        List<IconModel> list = new ArrayList<>();
        list.add(new IconModel("00:02", "转场特效（1）", App.getContext().getMaterialPath()+"/zc1.mp4","start/zc1.mp4"));
        list.add(new IconModel("00:03", "转场特效（2）", App.getContext().getMaterialPath()+"/zc2.mp4","start/zc2.mp4"));
        list.add(new IconModel("00:01", "转场特效（3）", App.getContext().getMaterialPath()+"/zc3.mp4","start/zc3.mp4"));
        list.add(new IconModel("00:07", "转场特效（4）", App.getContext().getMaterialPath()+"/zc4.mp4","start/zc4.mp4"));
        list.add(new IconModel("00:03", "转场特效（5）", App.getContext().getMaterialPath()+"/zc5.mp4","start/zc5.mp4"));
        list.add(new IconModel("00:10", "转场特效（6）", App.getContext().getMaterialPath()+"/zc6.mp4","start/zc6.mp4"));
        list.add(new IconModel("00:05", "转场特效（7）", App.getContext().getMaterialPath()+"/zc7.mp4","start/zc7.mp4"));
        list.add(new IconModel("00:04", "转场特效（8）", App.getContext().getMaterialPath()+"/zc8.mp4","start/zc8.mp4"));
        return list;
    }

    /**
     * Titles are built by placing the number between the full-width brackets, so entry 4 has title
     * 特效结尾（4） and label 00:08.
     */
    public static List<IconModel> getEnd() {
        List<IconModel> list = new ArrayList<>();
        list.add(new IconModel("00:01", "特效结尾（"+"1"+"）", App.getContext().getMaterialPath()+"/end1.mp4","start/end1.mp4"));
        list.add(new IconModel("00:03", "特效结尾（"+"2"+"）", App.getContext().getMaterialPath()+"/end1.mp4","start/end1.mp4"));
        list.add(new IconModel("00:01", "特效结尾（"+"3"+"）", App.getContext().getMaterialPath()+"/end1.mp4","start/end1.mp4"));
        list.add(new IconModel("00:08", "特效结尾（"+"4"+"）", App.getContext().getMaterialPath()+"/end1.mp4","start/end1.mp4"));
        list.add(new IconModel("00:06", "特效结尾（"+"5"+"）", App.getContext().getMaterialPath()+"/end1.mp4","start/end1.mp4"));
        list.add(new IconModel("00:10", "特效结尾（"+"6"+"）", App.getContext().getMaterialPath()+"/end1.mp4","start/end1.mp4"));
        list.add(new IconModel("00:03", "特效结尾（"+"7"+"）", App.getContext().getMaterialPath()+"/end1.mp4","start/end1.mp4"));
        list.add(new IconModel("00:06", "特效结尾（"+"8"+"）", App.getContext().getMaterialPath()+"/end1.mp4","start/end1.mp4"));
        return list;
    }

    /**
     * Entry n points at v n.mp4 under the material path, with a loadPath under video/ rather than
     * start/. Entries 8 through 20 all carry the label 00:13.
     */
    public static List<IconModel> getStart() {
        List<IconModel> list = new ArrayList<>();
        list.add(new IconModel("00:06", "素材（"+"1"+"）", App.getContext().getMaterialPath()+"/v1.mp4","video/v1.mp4"));
        list.add(new IconModel("00:03", "素材（"+"2"+"）", App.getContext().getMaterialPath()+"/v2.mp4","video/v2.mp4"));
        list.add(new IconModel("00:17", "素材（"+"3"+"）", App.getContext().getMaterialPath()+"/v3.mp4","video/v3.mp4"));
        list.add(new IconModel("00:03", "素材（"+"4"+"）", App.getContext().getMaterialPath()+"/v4.mp4","video/v4.mp4"));
        list.add(new IconModel("00:11", "素材（"+"5"+"）", App.getContext().getMaterialPath()+"/v5.mp4","video/v5.mp4"));
        list.add(new IconModel("00:10", "素材（"+"6"+"）", App.getContext().getMaterialPath()+"/v6.mp4","video/v6.mp4"));
        list.add(new IconModel("00:06", "素材（"+"7"+"）", App.getContext().getMaterialPath()+"/v7.mp4","video/v7.mp4"));
        list.add(new IconModel("00:13", "素材（"+"8"+"）", App.getContext().getMaterialPath()+"/v8.mp4","video/v8.mp4"));
        list.add(new IconModel("00:13", "素材（"+"9"+"）", App.getContext().getMaterialPath()+"/v9.mp4","video/v9.mp4"));
        list.add(new IconModel("00:13", "素材（"+"10"+"）", App.getContext().getMaterialPath()+"/v10.mp4","video/v10.mp4"));
        list.add(new IconModel("00:13", "素材（"+"11"+"）", App.getContext().getMaterialPath()+"/v11.mp4","video/v11.mp4"));
        list.add(new IconModel("00:13", "素材（"+"12"+"）", App.getContext().getMaterialPath()+"/v12.mp4","video/v12.mp4"));
        list.add(new IconModel("00:13", "素材（"+"13"+"）", App.getContext().getMaterialPath()+"/v13.mp4","video/v13.mp4"));
        list.add(new IconModel("00:13", "素材（"+"14"+"）", App.getContext().getMaterialPath()+"/v14.mp4","video/v14.mp4"));
        list.add(new IconModel("00:13", "素材（"+"15"+"）", App.getContext().getMaterialPath()+"/v15.mp4","video/v15.mp4"));
        list.add(new IconModel("00:13", "素材（"+"16"+"）", App.getContext().getMaterialPath()+"/v16.mp4","video/v16.mp4"));
        list.add(new IconModel("00:13", "素材（"+"17"+"）", App.getContext().getMaterialPath()+"/v17.mp4","video/v17.mp4"));
        list.add(new IconModel("00:13", "素材（"+"18"+"）", App.getContext().getMaterialPath()+"/v18.mp4","video/v18.mp4"));
        list.add(new IconModel("00:13", "素材（"+"19"+"）", App.getContext().getMaterialPath()+"/v19.mp4","video/v19.mp4"));
        list.add(new IconModel("00:13", "素材（"+"20"+"）", App.getContext().getMaterialPath()+"/v20.mp4","video/v20.mp4"));
        return list;
    }
}
