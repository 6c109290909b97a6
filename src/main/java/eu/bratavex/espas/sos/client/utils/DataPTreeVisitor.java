/*
 * Turns an ANTLR parse tree of a tabular text response into measurements for one provider. The
 * constructor picks or creates the provider node and appends a measurement list for the given
 * observed property and offering. Walking the tree through accept reaches visitChildren for each
 * rule node, which opens a fresh row, and visitTerminal, which turns each token of type
 * TEXT_RULE_NUM into a field named by the next field description. A finished row is appended to
 * the latest matching list only when its field count equals the description count and at least one
 * value is non-empty.
 */
package eu.bratavex.espas.sos.client.utils;

import eu.bratavex.espas.sos.client.jaxb.DataProviderType;
import eu.bratavex.espas.sos.client.jaxb.FieldType;
import eu.bratavex.espas.sos.client.jaxb.MeasurementListType;
import eu.bratavex.espas.sos.client.jaxb.MeasurementType;

import java.util.List;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.RuleNode;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.apache.log4j.Logger;

/**
 * Walks a parsed SOS text response and collects each row of values as a
 * measurement of the provider's measurement list.
 */
class DataPTreeVisitor extends AbstractParseTreeVisitor<DataProviderType> {

    /**
     * Token type whose terminals carry field values; terminals of any other type add nothing to
     * the row.
     */
    private static final int TEXT_RULE_NUM = 3;
    private Logger _logger = Logger.getLogger(DataPTreeVisitor.class);
    private DataProviderType rootProviderNode;
    private String property;
    private String offering;
    private MeasurementType workingMeasurementNode;

    /**
     * Each entry is read as name, definition, then unit code or null. The entry's position is the
     * column position in a row, and the list size is the exact field count a row needs to be kept.
     */
    private List<String[]> fieldDefinitions;

    /**
     * When root is null a new provider with providerId is made; otherwise root is reused and
     * providerId is not applied. A new list is appended in both cases, so several visitors sharing
     * one root each add their own list, and rows go to the most recently added list for this
     * property and offering.
     */
    public DataPTreeVisitor(List<String[]> fieldDescriptions, DataProviderType root, String providerId, String observedProperty, String offering) {

        if (root == null) {
            DataProviderType providerNode = new DataProviderType();
            providerNode.setId(providerId);
            rootProviderNode = providerNode;
        } else {
            this.rootProviderNode = root;
        }
        this.offering = offering;
        this.property = observedProperty;
        this.fieldDefinitions = fieldDescriptions;

        MeasurementListType listType = new MeasurementListType();
        listType.setObservedProperty(observedProperty);
        listType.setOffering(offering);
        rootProviderNode.getMeasurements().add(listType);
    }

    public DataProviderType getRootNode() {
        return rootProviderNode;
    }

    /**
     * Only logs and returns the root without descending, so the tree must be walked by calling
     * accept on its nodes rather than through this method.
     */
    @Override
    public DataProviderType visit(ParseTree tree) {
        _logger.debug("rootNode text :" + tree.getText());

        return rootProviderNode;
    }

    @Override
    public DataProviderType visitChildren(RuleNode node) {
        _logger.debug("ChildNode text :" + node.getText());

        // Saving the outer row lets nested rule nodes build rows of their own; a row receives only
        // text tokens that are its direct children.
        MeasurementType enclosingMeasurementNode = workingMeasurementNode;
        workingMeasurementNode = new MeasurementType();
        for (int i = 0; i < node.getChildCount(); i++) {
            node.getChild(i).accept(this);
        }
        MeasurementListType list = getLastMeasurementList();

        // Example with three descriptions: tokens "1", "", "5" give three fields, not all empty,
        // so the row is kept. Two tokens give two fields and the row is dropped. A fourth token
        // fails in getFieldDescription, is logged and skipped, and the row of three is kept.
        if (list != null && workingMeasurementNode.getField().size() == fieldDefinitions.size()
                && !allFieldsEmpty(workingMeasurementNode)) {
            list.getMeasurement().add(this.workingMeasurementNode);
        }

        // Restored to the enclosing row, or cleared at top level so that terminals visited
        // outside a row are skipped.
        workingMeasurementNode = enclosingMeasurementNode;
        return rootProviderNode;
    }

    @Override
    public DataProviderType visitTerminal(TerminalNode node) {

        try {
            _logger.trace("Terminal Node text :" + node.getText().trim() + " and type :" + node.getSymbol().getType());

            if (workingMeasurementNode == null) {
                // skip values outside a measurement
                return rootProviderNode;
            }

            if (node.getSymbol().getType() == TEXT_RULE_NUM) {
                _logger.trace("Node type :" + node.getSymbol().getType() + " and text :" + node.getText());

                // Index 0 is the name, 1 the definition and 2 the optional unit. A description
                // with fewer than three entries throws here or below; the exception is caught and
                // the field is left out of the row.
                String[] fieldDescription = getFieldDescription();

                FieldType field = new FieldType();
                field.setName(fieldDescription[0]);
                field.setDefinition(fieldDescription[1]);
                // The value is trimmed, so whitespace-only text counts as empty in allFieldsEmpty.
                field.setValue(node.getText().trim());
                if (fieldDescription[2] != null) {
                    field.setUnitCode(fieldDescription[2]);
                }

                this.workingMeasurementNode.getField().add(field);

            }

        } catch (Exception ex) {
            // Any failure, including a surplus column, drops only that one value, and the walk
            // continues with the next node.
            _logger.error("Unexpected field definition. Exception while visiting terminal node " + node.getText(), ex);
        }
        return rootProviderNode;
    }

    private MeasurementListType getLastMeasurementList() {
        MeasurementListType last = null;
        for (MeasurementListType list : this.rootProviderNode.getMeasurements()) {
            // Keeps the last list matching both property and offering, so rows go to the
            // list appended by the constructor.
            if (list.getObservedProperty().equals(property) && list.getOffering().equals(offering)) {
                last = list;
            }
        }
        return last;
    }

    private String[] getFieldDescription() throws SOSResponseParseException {

        // The number of fields already in the row is the index of the next column, so the nth text
        // token of a row takes the nth description.
        int currentFieldIndex = this.workingMeasurementNode.getField().size();
        if (currentFieldIndex >= this.fieldDefinitions.size()) {
            throw new SOSResponseParseException("Incorrect number of fields specified in sos response.");
        }
        return this.fieldDefinitions.get(currentFieldIndex);

    }

    /**
     * Null and empty strings count as empty, and a row with no fields also returns true.
     */
    private boolean allFieldsEmpty(MeasurementType workingNode) {
        for (FieldType field : workingNode.getField()) {
            if (field.getValue() != null && !field.getValue().isEmpty()) {
                return false;
            }
        }
        return true;
    }

}
