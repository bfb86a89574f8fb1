package com.wellarel.fastscout.project.compound.constants;

import org.jetbrains.annotations.NonNls;

/**
 * This interface defines the node names in the data tree that contain the data
 * for the projects contained within the fastmaster file.
 * 
 * Hierarchical names are specified as full paths, starting from the top-level
 * branch node.
 */
public interface MasterProjectNodes
{
    // *************************************************************************
    // TOP-LEVEL BRANCHES
    // *************************************************************************

    enum Node
    {
        /**
         * Top-level branch names; Node.toString() yields just the name, so the nested enums can
         * build their paths by plain string concatenation, e.g. MASTER_FILE + "." + "uuid" gives
         * "masterFile.uuid".
         */
        MASTER_FILE("masterFile"),
        FILES("files"),
        MYTEAM("myteam");

        private String nodeName;

        private Node(String nodeName)
        {
            this.nodeName = nodeName;
        }

        public String getNodeName()
        {
            return this.nodeName;
        }

        @Override
        public String toString()
        {
            return this.getNodeName();
        }
    }

    // *************************************************************************
    // MASTER BRANCH
    // *************************************************************************

    interface MasterFile
    {
        enum Node
        {
            DATA_VERSION("dataversion"),
            UU_ID("uuid"),
            LAST_FASTSHARE("lastFastShare"),
            PRODUCT("product"),
            VERSION("version"),
            CURRENT_SEASON("currentSeason"),
            FLEX_FIELDS("flexFields"),
            ORIGINAL_UUID("originalUuid"),
            VERSION_UUID("versionUuid"),
            FASTSHARE_VERSION_UUID("fastShareVersionUuid");

            private String nodeName;

            private Node(String nodeName)
            {
                this.nodeName = nodeName;
            }

            public String getNodeName()
            {
                return this.nodeName;
            }

            public String getFullPath()
            {
                // String concatenation calls the outer Node's toString(), which is its bare name,
                // so this yields e.g. "masterFile.currentSeason".
                return MasterProjectNodes.Node.MASTER_FILE + "." + this.nodeName;
            }

            /**
             * The toString method doesn't have any specific purpose, so I am
             * using it to automatically return for the node's full path. This
             * avoids the need to call getFullPath() every time and allows this
             * class to be passed directly to most DataTree methods
             */
            @Override
            public String toString()
            {
                return this.getFullPath(); // NO I18N
            }

        }
    }

    // *************************************************************************
    // FILES BRANCH
    // **************************************************************************

    interface Files
    {
        enum BaseNode
        {
            /**
             * The trailing comma before the semicolon is legal Java and lets new constants be
             * appended without editing this line.
             */
            REBUILD_SEASONS("rebuildSeasons"),;           
            @NonNls
            private String nodeName;

            private BaseNode( @NonNls String nodeName)
            {
                this.nodeName = nodeName;
            }

            public String getNodeName()
            {
                return this.nodeName;
            }

            public String getFullPath()
            {
                return MasterProjectNodes.Node.FILES + "." + this.nodeName;
            }

            /**
             * The toString method doesn't have any specific purpose, so I am
             * using it to automatically return for the node's full path. This
             * avoids the need to call getFullPath() every time and allows this
             * class to be passed directly to most DataTree methods
             */
            @Override
            public String toString()
            {
                return this.getFullPath(); // NO I18N
            }
        }

        enum Node
        {
            FILE_UUID("fileUuid"),
            FILE_VERSION_UUID("fileVersionUuid"),
            LAST_FASTSHARE_VERSION_UUID("lastFastShareVersionUuid"),
            LAST_SYNC_DATE("lastSyncDate"),

            DATA_VERSION("dataversion"),
            VERSION("version"),
            TIMESTAMP("timestamp"),
            FLEX_FIELDS("flexFields"),
            DOCUMENTS("documents"),
            TOPICS("topics"),
            REPORTS("reports");

            private String nodeName;

            private Node(String nodeName)
            {
                this.nodeName = nodeName;
            }

            public String getNodeName()
            {
                return this.nodeName;
            }

            /**
             * The season is a path segment between the branch and the node, e.g. season "2023"
             * with TIMESTAMP gives "files.2023.timestamp"; no check is made on the season text, so
             * a value containing '.' adds extra levels.
             */
            public String getFullPath(String season)
            {
                return MasterProjectNodes.Node.FILES + "." + season + "." + this.nodeName;
            }

            /**
             * The toString method doesn't have any specific purpose, so I am
             * using it to automatically return for the node's full path. This
             * avoids the need to call getFullPath() every time and allows this
             * class to be passed directly to most DataTree methods
             */
            @Override
            public String toString()
            {
                // Unlike the other enums, this path holds a literal "<season>" placeholder, so it
                // is only fit for display or logging, not as a real tree path.
                return this.getFullPath("<season>"); // NO I18N
            }

        }

        interface Documents
        {
            enum Node
            {
                LOGO("logo"),
                SCOUT("scout"),
                LEAGUE("league"),
                SEASON("season"),
                STAT_SEASON("statSeason"),
                TEAM("team"),
                DATE("date"),
                PREPARED_BY("preparedBy"),
                STATS_LAST_UPDATED("statsLastUpdated"),
                LAST_MODIFIED("lastModified"),
                OFFSET("offset");

                private String nodeName;

                private Node(String nodeName)
                {
                    this.nodeName = nodeName;
                }

                public String getNodeName()
                {
                    return this.nodeName;
                }

                /**
                 * Builds on the DOCUMENTS path, e.g. season "S1", docId "d7", LOGO gives
                 * "files.S1.documents.d7.logo".
                 */
                public String getFullPath(String season,
                                          String docId)
                {
                    return Files.Node.DOCUMENTS.getFullPath(season) + "."
                            + docId + "." + this.nodeName;
                }

                /**
                 * The toString method doesn't have any specific purpose, so I
                 * am using it to automatically return for the node's full path.
                 * This avoids the need to call getFullPath() every time and
                 * allows this class to be passed directly to most DataTree
                 * methods
                 */
                @Override
                public String toString()
                {
                    // Like Files.Node, this returns placeholder segments and cannot address real
                    // data.
                    return this.getFullPath("<season>", "<doc uid>");
                }
            }
        }
    }
}
