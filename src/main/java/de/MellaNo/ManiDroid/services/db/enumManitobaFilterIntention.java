/*
 * Kinds of filter, each answering two questions: whether the user may edit it and whether it is
 * deleted automatically. ALL_SETS_FILTER is neither; USER_FILTER is editable only;
 * SEARCH_FOR_DJ_FILTER and SEARCH_FOR_GENRE_FILTER are both; MANUAL_FILTER is autodeleted only.
 * Because both methods are abstract, every new constant must give both answers.
 */
package de.MellaNo.ManiDroid.services.db;

public enum enumManitobaFilterIntention {

    ALL_SETS_FILTER {
        @Override
        public boolean isEditable() {
            return false;
        }

        @Override
        public boolean isAutodelete() {
            return false;
        }
    },
    USER_FILTER {
        @Override
        public boolean isEditable() {
            return true;
        }

        @Override
        public boolean isAutodelete() {
            return false;
        }
    },
    SEARCH_FOR_DJ_FILTER {
        @Override
        public boolean isEditable() {
            return true;
        }

        @Override
        public boolean isAutodelete() {
            return true;
        }
    },
    SEARCH_FOR_GENRE_FILTER {
        @Override
        public boolean isEditable() {
            return true;
        }

        @Override
        public boolean isAutodelete() {
            return true;
        }
    },
    MANUAL_FILTER {
        @Override
        public boolean isEditable() {
            return false;
        }

        @Override
        public boolean isAutodelete() {
            return true;
        }
    };

    public abstract boolean isEditable();

    public abstract boolean isAutodelete();
}
