package com.galsaza.model.rhapsody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Groups the artists linked to one artist in four lists: contemporaries, followers, influencers
 * and related.
 */
public class SimilarArtist implements Serializable {
    public List<Artist> contemporaries = null;
    public List<Artist> followers = null;
    public List<Artist> influencers = null;
    public List<Artist> related = null;
}
