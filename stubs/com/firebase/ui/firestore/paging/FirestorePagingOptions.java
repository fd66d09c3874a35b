// Stand-in for FirebaseUI's paging options (FirebaseUI is not served by any registry here).
package com.firebase.ui.firestore.paging;

import androidx.paging.PagedList;

import com.google.firebase.firestore.Query;

public class FirestorePagingOptions<T> {
    final Query query;
    final PagedList.Config config;
    final Class<T> modelClass;

    private FirestorePagingOptions(Query query, PagedList.Config config, Class<T> modelClass) {
        this.query = query;
        this.config = config;
        this.modelClass = modelClass;
    }

    public static class Builder<T> {
        private Query query;
        private PagedList.Config config;
        private Class<T> modelClass;

        public Builder<T> setQuery(Query query, PagedList.Config config, Class<T> modelClass) {
            this.query = query;
            this.config = config;
            this.modelClass = modelClass;
            return this;
        }

        /**
         * Builds with a null query or config if setQuery was skipped, whereas FirebaseUI's builder
         * throws.
         */
        public FirestorePagingOptions<T> build() {
            return new FirestorePagingOptions<>(query, config, modelClass);
        }
    }
}
