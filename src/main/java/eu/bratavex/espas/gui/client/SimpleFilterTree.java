/*
 * Renders a searchable single-selection tree of options, with a text filter above it and both
 * inside one flow container. setStoreData turns a flat list of rows into a folder hierarchy by
 * parent id and reloads the shared TreeStore, which both the filter and the tree read. The id map
 * it fills is what select and selectTypeHeader use to find nodes. Labels and hover tips come from
 * ToolTipCell together with a QuickTip on the tree.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.sencha.gxt.core.client.ValueProvider;
import com.sencha.gxt.core.client.util.Margins;
import com.sencha.gxt.data.shared.Store;
import com.sencha.gxt.data.shared.TreeStore;
import com.sencha.gxt.widget.core.client.container.FlowLayoutContainer;
import com.sencha.gxt.widget.core.client.form.StoreFilterField;
import com.sencha.gxt.widget.core.client.selection.SelectionChangedEvent;
import com.sencha.gxt.widget.core.client.tips.QuickTip;
import com.sencha.gxt.widget.core.client.tree.Tree;

import eu.bratavex.espas.gui.shared.FormRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SimpleFilterTree implements IsWidget
{
    private FlowLayoutContainer con = new FlowLayoutContainer();
    private Tree<BaseDto, String> tree = null;
    private StoreFilterField<BaseDto> filter = null;
    /**
     * Kept so that setStoreData can expand the whole tree again after every reload.
     */
    private boolean setExpanded;
    /**
     * Holds each row id mapped to the node built for it, plus the synthetic root under "-1". Its
     * values are exactly the nodes that setStoreData removes from the store before rebuilding.
     */
    private final Map<String, BaseDto> map = new HashMap<String, BaseDto>();
    
    private static ImageResources resources = GWT.create(ImageResources.class);
    
    private TreeStore<BaseDto> store = new TreeStore<BaseDto>(new KeyProvider());
    
    Logger logger = Logger.getLogger("SimpleFilterTree");
    
    public SimpleFilterTree(boolean setExpanded, boolean enabledTooltip)
    {
        this.filter = new StoreFilterField<BaseDto>()
        {
            @Override
            protected boolean doSelect(Store<BaseDto> store, BaseDto parent, BaseDto item, String filter)
            {
                // Header rows never match, so any non-empty filter text hides them.
                if(item.isHeader())
                    return false;
                
                String name = item.getName();
                name = name.toLowerCase();
                // The match is a case-insensitive substring test: typing "pre" keeps "Pressure"
                // because "pressure" contains "pre".
                if (name.contains(filter.toLowerCase()))
                    return true;
                else
                    return false;
            }
        };
        // Binding makes every keystroke refilter the same store the tree displays.
        filter.bind(store);
        filter.setWidth(310);
        filter.setHeight(25);
        filter.setEmptyText("Start typing to select options...");
        filter.getElement().setMargins(new Margins(0, 0, 7, 0));
        filter.getElement().getStyle().setHeight(21, Style.Unit.PX);
        
        tree = new Tree<BaseDto, String>(store, new ValueProvider<BaseDto, String>()
        {
            public String getPath()
            {
                return "name";
            }

            @Override
            public String getValue(BaseDto object)
            {
                // A node named "Pressure" with local id "P1" is shown as "Pressure (P1)"; without
                // a local id only the name appears.
                if(object.getLocalId() == null)
                    return object.getName();
                else
                    return object.getName() + " (" + object.getLocalId() + ")";
            }

            @Override
            public void setValue(BaseDto object, String value)
            {
            }
        });
        tree.setWidth(310);
        tree.setHeight(150);
        tree.getSelectionModel().setSelectionMode(com.sencha.gxt.core.client.Style.SelectionMode.SINGLE);
        // Open and closed folders get the same icon, so the icon does not show a folder's state.
        tree.getStyle().setNodeCloseIcon(resources.white());
        tree.getStyle().setNodeOpenIcon(resources.white());        
        ToolTipCell ttc = new ToolTipCell(store, enabledTooltip);
        tree.setCell(ttc);
        // The QuickTip shows the qtip and qtitle attributes that ToolTipCell writes into each
        // rendered node.
        new QuickTip(tree);
        
        this.setExpanded = setExpanded;
        // The store is still empty at this point, so the loop walks no nodes. Expansion of loaded
        // data comes from autoExpand and from the expandAll call at the end of setStoreData.
        if(setExpanded)
        {
            tree.setAutoExpand(true);
            for(BaseDto bdto: store.getAll())
            {
                tree.setExpanded(bdto, true);
            }
        }
        
        con.add(filter);
        con.add(tree);
    }
    
    public void setBorders(boolean setBorders)
    {
    	con.setBorders(setBorders);
    }

	
    /**
     * Only the tree's height changes; the filter field keeps its fixed height of 25.
     */
    public void setHeight(int height)
    {
        tree.setHeight(height);
    }
    
    public void setWidth(int width)
    {
        tree.setWidth(width);
        filter.setWidth(width);
    }
    
    /**
     * Takes height first and width second, which is the reverse of the usual width-then-height
     * order.
     */
    public void setSize(int height, int width)
    {
        setHeight(height);
        setWidth(width);
    }

	
    public void setStoreData(List<FormRow> rows)
    {
        // Expansion state is read before the old nodes are removed, because removed nodes no
        // longer report it.
        List<BaseDto> expandedNodes = new ArrayList<BaseDto>();
        
        for(BaseDto bdto: store.getAll())
        {
            if(tree.isExpanded(bdto))
                expandedNodes.add(bdto);
        }
        
        try
        {
            // Only nodes recorded in the map from the previous load are removed from the store.
            for(BaseDto bdto: map.values())
                store.remove(bdto);
            
            map.clear();
        }
        catch(RuntimeException re)
        {
        	// A failed removal is logged and rethrown before map.clear, so the map keeps the old
        	// entries.
        	logger.log(Level.SEVERE, re.getMessage());
        	throw re;
        }
        
        
        // The root is never added to the store itself; its children become the top-level nodes.
        FolderDto root = new FolderDto("-1", "root", "", "", true, "");
        map.put("-1", root);
        // In the first pass every row becomes a folder keyed by id. If an id repeats, the later
        // row overwrites the earlier one in the map.
        for(FormRow row: rows)
        {
            FolderDto fdto = new FolderDto(row.getId(), row.getName(), row.getShortlabel(), row.getDescription(), row.isHeader(), row.getType(), row.getExtraProperties());
            if(row.getLocalId() != null)
                fdto.setLocalId(row.getLocalId());
            
            map.put(row.getId(), fdto);
        }
        
        // In the second pass each node is attached to its parent. Rows whose parent id is not in
        // the map, including "-1", go under the root.
        for(FormRow row: rows)
        {
            FolderDto parent = null;
            parent = (FolderDto) map.get(row.getParent());
            if(parent == null)
                parent = root;
            
            parent.addChild(map.get(row.getId()));
        }
        
        // In the third pass childless folders are replaced by plain leaves, both in the parent and
        // in the map. For example, rows A (parent "-1") and B (parent A) give folder A holding
        // leaf B.
        for(FormRow row: rows)
        {
            FolderDto fdto = (FolderDto) map.get(row.getId());
            if(fdto.getChildren().isEmpty())
            {
                BaseDto bdto = new BaseDto(fdto.getId(), fdto.getName(), fdto.getShortlabel(), fdto.getDescription(), fdto.isHeader(), fdto.getType(), row.getExtraProperties());
                if(fdto.getLocalId() != null)
                    bdto.setLocalId(fdto.getLocalId());
                
                FolderDto parent = (FolderDto) map.get(row.getParent());
                if(parent == null)
                    parent = root;
                    
                parent.removeChild(fdto);
                parent.addChild(bdto);
                map.put(fdto.getId(), bdto);
            }
        }
        
        // Parents are added to the store before their children, because a child can only be added
        // under a parent the store already holds.
        for(BaseDto base: root.getChildren())
        {
            store.add(base);
            if(base instanceof FolderDto)
                processFolder(store, (FolderDto) base);
            
        }
        
        // Nodes that were expanded before the reload are expanded again.
        for(BaseDto bdto: expandedNodes)
        {
            expandNode(bdto);
        }
        
        if(setExpanded)
            tree.expandAll();
    }
    
    public void expandNode(BaseDto node)
    {
        tree.setExpanded(node, true);
    }
    
    public void setNodeSelectionHandler(SelectionChangedEvent.SelectionChangedHandler<BaseDto> selectionChangedHandler)
    {
        tree.getSelectionModel().addSelectionChangedHandler(selectionChangedHandler);
    }

    @Override
    public Widget asWidget() 
    {
	return con;
    }
    
    
    /**
     * Walks the folder depth-first. Each child is added under its folder before that child's own
     * children are added.
     */
    private void processFolder(TreeStore<BaseDto> store, FolderDto folder)
    {
        for(BaseDto child: folder.getChildren())
        {
            store.add(folder, child);
            if(child instanceof FolderDto)
                processFolder(store, (FolderDto) child);
        }
    }

    public void select(String id)
    {
        if(map.get(id) != null)
        {
            // Passing false replaces any existing selection. The selected node's element, if
            // rendered, is then scrolled into view.
            tree.getSelectionModel().select(map.get(id), false);
            // The node is looked up again and can be missing or not yet rendered; in that case the
            // scroll is skipped.
            Tree.TreeNode<BaseDto> node = tree.findNode(tree.getSelectionModel().getSelectedItem());
            if(node != null && node.getElement() != null)
                node.getElement().scrollIntoView();
        }
    }
    
    public void selectTypeHeader(String id)
    {
        if(map.get(id) != null)
        {
            tree.getSelectionModel().select(map.get(id), false);
            // Scrolls to the model the store holds under this id, taken directly from the store
            // rather than from the selection.
            tree.scrollIntoView(store.findModelWithKey(id));
        }
    }
    
    public void deselectSelection()
    {
        // Removes the current items from the selection one by one, whereas deselectAll clears the
        // selection in a single call.
        List<BaseDto> selectedItems = tree.getSelectionModel().getSelection();
        for (BaseDto selection: selectedItems)
            tree.getSelectionModel().deselect(selection);
    }
    
    public void deselectAll()
	{
		tree.getSelectionModel().deselectAll();
	}


}
