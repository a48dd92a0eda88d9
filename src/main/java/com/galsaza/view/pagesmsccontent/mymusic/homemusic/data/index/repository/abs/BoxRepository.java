/*
 * Adapts the shared box repository to per-server queries. Each operation builds its query from the
 * subclass's queryCondition for the given server and runs it through ObjectBox.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.abs;

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer;

import io.objectbox.query.Query;
import io.objectbox.query.QueryCondition;

import java.util.Collection;
import java.util.Collections;

public abstract class BoxRepository<T> extends com.zentalia.wiimu.common.support.box.BoxRepository<T> {
    public BoxRepository(io.objectbox.Box box) {
        super(box);
    }

    public Collection<T> findAll(NasServer server) {
        // A null server never reaches queryCondition: findAll returns an empty list, findUnique
        // returns null, and clear does nothing.
        if (server == null) {
            return Collections.emptyList();
        }
        return buildQuery(server).find();
    }

    public T findUnique(NasServer server) {
        if (server == null) {
            return null;
        }

        // ObjectBox's findUnique returns null when no record matches and throws when more than one
        // does.
        return buildQuery(server).findUnique();
    }

    protected Query<T> buildQuery(NasServer server) {
        return super.query(queryCondition(server));
    }

    public void clear(NasServer server) {
        if (server == null) {
            return;
        }

        // Deletes every stored record that matches this server's condition.
        buildQuery(server).remove();
    }

    protected abstract QueryCondition queryCondition(NasServer server);
}
