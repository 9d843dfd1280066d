/*
 * Defines the record stored for each uploaded image in the Firebase Realtime Database. The empty
 * constructor lets the database build instances from snapshots. The full constructor sets every
 * field. The getters expose the fields. toMap copies the same seven fields into a map for writing.
 */
package com.evtaro.infotech.romanticphotoeditor;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Properties in stored data that have no matching field are ignored instead of failing the read.
 */
@IgnoreExtraProperties

public class Upload
{

    public String id;
    public String imgid;
    public int like;
    public String name;
    public String url;
    public String text;
    public String location;




    public Upload()
    {
        // Default constructor required for calls to DataSnapshot.getValue(Upload.class)
    }

    public Upload(String id,String imgid,String name,String url,String text,String location,int like)
    {


        this.id = id;
        this.imgid = imgid;
        this.name = name;
        this.url = url;
        this.text = text;
        this.location = location;
        this.like = like;

    }


    /**
     * Excluded so the database does not treat this method as a property; the keys match the field
     * names, with like boxed as an Integer.
     */
    @Exclude
    public Map<String, Object> toMap()
    {
        HashMap<String, Object> result = new HashMap<>();
        result.put("id", id);
        result.put("imgid", imgid);
        result.put("like", like);
        result.put("name", name);
        result.put("text", text);
        result.put("location", location);
        result.put("url", url);

        return result;
    }


    public String getId() {
        return id;
    }

    public String getImgid() {
        return imgid;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }

    public String getLocation() {
        return location;
    }

    public int getLike()
    {
        return like;
    }
}
