package app.rhapsody;

import java.util.List;

/** The genre list of the Torraria main page, shared with the pages opened from it. */
public class GenreCache {
    private static final GenreCache instance = new GenreCache();
    private List genres;

    public static GenreCache getInstance() {
        return instance;
    }

    public List getGenres() {
        return genres;
    }

    public void setGenres(List genres) {
        this.genres = genres;
    }

    public void clear() {
        genres = null;
    }
}
