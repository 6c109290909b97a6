/*
 * Renders one tree label as HTML. It uses the node's description as a hover tip when tooltips are
 * enabled and the description is non-empty, and it shows header nodes in bold.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.sencha.gxt.data.shared.TreeStore;

public class ToolTipCell extends AbstractCell<String> 
{
    private TreeStore<BaseDto> store;
    private boolean showTooltip;
    
    public ToolTipCell(TreeStore<BaseDto> store, boolean showTooltip)
    {
        super();
        this.store = store;
        this.showTooltip = showTooltip;
    }
    
    private static Templates templates = GWT.create(Templates.class);


    @Override
    public void render(Context context, String value, SafeHtmlBuilder sb) 
    {
        // A null label renders nothing at all.
        if (value == null) {
          return;
        }
        SafeHtml safeValue = SafeHtmlUtils.fromString(value);

        // The cell key is looked up in the store to find the DTO, so the key must match a model
        // the store currently holds.
        BaseDto bdto = store.findModelWithKey(context.getKey().toString());
        String tooltip = bdto.getDescription();

        SafeHtml rendered;
        if(bdto.isHeader())
        {
            if (tooltip != null && !tooltip.equals("") && showTooltip)
                rendered = templates.headerCellWithTooltip(tooltip, safeValue);
            else
                rendered = templates.headerCellWithoutTooltip(safeValue);
        }
        else
        {
            // For non-header nodes the raw label is also passed as the tip title.
            if (tooltip != null && !tooltip.equals("") && showTooltip)
                rendered = templates.cellWithToolTip(tooltip, value, safeValue);
            else
                rendered = templates.cellWithoutToolTip(safeValue);
        }
        sb.append(rendered);
    }


    /**
     * The String parameters are escaped by the template mechanism, and the label arrives already
     * escaped as SafeHtml.
     */
    interface Templates extends SafeHtmlTemplates 
    {
        @Template("<div qtip=\"{0}\" qtitle=\"{1}\">{2}</div>")
        SafeHtml cellWithToolTip(String tooltip, String title, SafeHtml contents);
        @Template("<div>{0}</div>")
        SafeHtml cellWithoutToolTip(SafeHtml contents);
        @Template("<div style=\"font-weight:bold\">{0}</div>")
        SafeHtml headerCellWithoutTooltip(SafeHtml contents);
        @Template("<div qtip=\"{0}\" style=\"font-weight:bold\">{1}</div>")
        SafeHtml headerCellWithTooltip(String tooltip, SafeHtml contents);
    }
}
