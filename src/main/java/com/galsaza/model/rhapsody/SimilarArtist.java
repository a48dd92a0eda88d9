package com.galsaza.model.rhapsody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SimilarArtist implements Serializable {
    public List contemporaries = null;
    public List<Object> followers = new ArrayList<>();
    public List<Object> influencers = new ArrayList<>();
    public List<Object> related = new ArrayList<>();
}
