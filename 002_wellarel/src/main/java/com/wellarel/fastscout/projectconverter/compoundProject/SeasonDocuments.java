package com.wellarel.fastscout.projectconverter.compoundProject;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.datamanagers.DataManager;
import com.wellarel.fastscout.datamanagers.SubTreeType;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.flexfields.FlexField;

import java.util.ArrayList;

/**
 * Manager for the documents subtree of a season file. Each document subtree is keyed by its
 * document uid.
 */
public class SeasonDocuments extends DataManager<SeasonDocument> {

  protected SeasonDocuments(DataTree data) {
    super(data);
    assert(SubTreeType.DOCUMENTS.toString().equals(data.getName()));
  }

  /**
   * Returns SeasonDocument wrapper instance for the given DataTree.
   */
  @Override
  protected SeasonDocument wrapDataTree(DataTree dataTree, String ... args) {
    return new SeasonDocument(dataTree);
  }

  /**
   * Adds a copy of the document information.
   * Does not copy document data.
   *
   * @param document Source document to copy.
   * @param flexFieldsValues Flex field value list.
   * @return Season Document data manager object.
   */
  public SeasonDocument addDocument(Document document, ArrayList<FlexField> flexFieldsValues) {
    // The child tree is named after the document uid. Adding the same document twice depends on
    // how createDataTree treats an existing name.
    DataTree docTree = createDataTree(document.getUid());
    SeasonDocument seasonDocument = wrapDataTree(docTree);
    seasonDocument.setDocumentInfo(document, flexFieldsValues);
    // Reset document offset
    seasonDocument.setOffset(-1);
    return seasonDocument;
  }

}
