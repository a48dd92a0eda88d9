/*
 * Reuses the featured-posts page for a post's related posts: setRelatedPosts hands the list to
 * setPosts, and title() supplies the localized "related posts" header.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import com.galsaza.app.WAApplication;

import java.util.List;

import app.resources3.ResourceUtils;

/** The posts related to a post. */
public class FragRhapsodyRelatedPosts extends FragRhapsodyFeatured {

    public void setRelatedPosts(List posts) {
        setPosts(posts);
    }

    @Override
    protected String title() {
        return ResourceUtils.getString(WAApplication.instance, 0, "torraria_Related_Posts");
    }
}
