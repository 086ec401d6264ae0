/*
 * Parses a menu XML file from the app's assets into two lists: main-menu items sorted by order,
 * and groups of more-menu items. Both lists live in an eager singleton. init replaces them with
 * new empty lists and then parses, so the getters return null before the first init and callers
 * holding an older list keep its old contents. Set cfgPath before init to read another asset.
 * Entries without an id are dropped, and groups left with no entries are not added.
 */
package com.jh.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.jh.common.app.application.AppSystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MenuConfig {

	private static MenuConfig config = new MenuConfig();
	/**
	 * Asset path relative to the assets folder, read on each init.
	 */
	private String cfgPath = "menuitem.xml";
	private List<JHMenuItem> mainmenu;
	 private MenuGroup menuGroup;
	 private List<MenuGroup> moreMenu;
	private MenuConfig(){
		
	}

	public static MenuConfig getInstance() {
		return config;
	}

	/**
	 * Takes effect only on the next init, which rereads the file.
	 */
	public void setCfgPath(String path) {
		cfgPath = path;
	}

	public String getCfgPath() {
		return cfgPath;
	}

	public void init(Context context) {
		mainmenu = new ArrayList<JHMenuItem>();
		moreMenu=new ArrayList<MenuGroup>();
		readMenuConfig();
	}

	public List<JHMenuItem> getMainMenuItemList() {
		return mainmenu;
	}
	public List<MenuGroup> getMoreMenuItemList() {
		return moreMenu;
	}

	@SuppressLint("NewApi")
	private void readMenuConfig() {
		InputStream in = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			in = AppSystem.getInstance().getContext().getResources().getAssets().open(cfgPath);
			Document doc = docBuilder.parse(in);
			Element root = doc.getDocumentElement();
			// getElementsByTagName searches all descendants in document order, so a mainmenu
			// nested anywhere can be the one used.
			NodeList mainMenuList = root.getElementsByTagName("mainmenu");
			// Only the first mainmenu element is read. If it is missing, the empty mainMenuList
			// stands for its items.
			Node mainMenu = mainMenuList.item(0);
			NodeList items = mainMenu == null ? mainMenuList : mainMenu.getChildNodes();
			for (int j = 0; j < items.getLength(); j++) {
				Node item = items.item(j);
				// Every child of mainmenu is treated as an item, including the whitespace text
				// nodes between elements; these have no children, so they give an item without an
				// id that is dropped below.
				NodeList itemContents = item.getChildNodes();
				JHMenuItem menuItem = new JHMenuItem();
				for (int jj = 0; jj < itemContents.getLength(); jj++) {
					Node itemContent = itemContents.item(jj);
					if (itemContent.getNodeName().equals("class")) {
						// Only newlines are removed, so indentation spaces and tabs remain; the
						// click handler trims most launch fields, but its comparison of the name
						// with "discover" is exact.
						menuItem.setInvokeClassName(itemContent.getTextContent().replace("\n", ""));
						Log.d("Main", "class结果" + itemContent.getTextContent().replace("\n", ""));
					} else if (itemContent.getNodeName().equals("constructor")) {
						menuItem.setConstructor(itemContent.getTextContent().replace("\n", ""));
						Log.d("Main", "construcut结果" + itemContent.getTextContent().replace("\n", ""));
					} else if (itemContent.getNodeName().equals("icon")) {
						menuItem.setIcon(itemContent.getTextContent().replace("\n", ""));
						Log.d("Main", "icon结果" + itemContent.getTextContent().replace("\n", ""));
					} else if (itemContent.getNodeName().equals("name")) {
						menuItem.setName(itemContent.getTextContent().replace("\n", ""));
						Log.d("Main", "name结果" + itemContent.getTextContent().replace("\n", ""));

					} else if (itemContent.getNodeName().equals("activity")) {
						menuItem.setInvokeActivity(itemContent.getTextContent().replace("\n", ""));
						Log.d("Main", "activity结果" + itemContent.getTextContent().replace("\n", ""));
					} else if (itemContent.getNodeName().equals("id")) {
						menuItem.setId(itemContent.getTextContent().replace("\n", ""));
						Log.d("Main", "id结果" + itemContent.getTextContent().replace("\n", ""));
					} else if (itemContent.getNodeName().equals("url")) {
						menuItem.setURL(itemContent.getTextContent().replace("\n", ""));
					} else if (itemContent.getNodeName().equals("moreentry")) {
						menuItem.setMoreentry(itemContent.getTextContent().replace("\n", ""));
					} else if (itemContent.getNodeName().equals("order")) {
						try{
							// Any non-integer text, including padded text such as " 3", leaves
							// order at 0, so that item sorts before every item with a positive
							// order.
							menuItem.setOrder(Integer.parseInt(itemContent.getTextContent().replace("\n", "")));
						}catch(NumberFormatException e){
						}
					}else{
						// Every other node lands here, including whitespace text nodes, which are
						// stored under the key "#text"; a repeated tag keeps only its last value.
						menuItem.getCustomValues().put(itemContent.getNodeName(), itemContent.getTextContent().replace("\n", ""));
					}
				}
				// An item is kept only with a non-null, non-empty id; an id made only of spaces
				// still passes.
				if((menuItem.getId()==null)||menuItem.getId().equals("")){
					
					}else
				{
					mainmenu.add(menuItem);
					Log.d("Main", "moreentry结果" + menuItem.toString());
				}
				
			}Collections.sort(mainmenu, new Comparator() {  
		        
		        @Override  
		        public int compare(Object lhs, Object rhs) {  
		        	// Compares by order, ascending; Collections.sort is stable, so items with
		        	// equal order keep their document order.
		        	Integer lhsOrder= ((JHMenuItem)lhs).getOrder();
		        	Integer rhsOrder= ((JHMenuItem)rhs).getOrder();
		            return lhsOrder.compareTo(rhsOrder);  
		        }  
		    });  
			
			
			
			

		 NodeList moreMenuList = root.getElementsByTagName("moremenu");// 更多分组
		  // A missing moremenu element gives a null node; the empty moreMenuList then stands for
		  // its groups.
		  Node moreMenuNode = moreMenuList.item(0);                        
		  //取出分组
          NodeList groups = moreMenuNode == null ? moreMenuList : moreMenuNode.getChildNodes();// 查找子节点
          
          // Each child of moremenu is a group, and each child of a group is an item; whitespace
          // text nodes at the group level yield groups with no items, which the size check drops.
          for (int i = 0; i < groups.getLength(); i++) {
              
              NodeList itemNodes = groups.item(i).getChildNodes();// 获取节点1里的所有节点
              // menuGroup is a field, so after the loop it holds the last group built, whether or
              // not that group was added.
              menuGroup = new MenuGroup();
              List<JHMenuItem> groupItems = new ArrayList<JHMenuItem>();
              for (int ii = 0; ii < itemNodes.getLength(); ii++) {
            	  
            	  NodeList itemContents = itemNodes.item(ii).getChildNodes();
                 
              JHMenuItem menuItem = new JHMenuItem();    
                // More-menu items read a smaller set of tags: order is not parsed, so every item
                // keeps 0, and unrecognized tags are not put into custom values.
                for (int jj = 0; jj < itemContents.getLength(); jj++) {
                	Node itemContent = itemContents.item(jj);
					if (itemContent.getNodeName().equals("class")) {
						menuItem.setInvokeClassName(itemContent.getTextContent().replace("\n", ""));
						Log.d("TAG", "class结果" + itemContent.getTextContent().replace("\n", ""));
					} else if (itemContent.getNodeName().equals("icon")) {
						menuItem.setIcon(itemContent.getTextContent().replace("\n", ""));
						Log.d("TAG", "icon结果" + itemContent.getTextContent().replace("\n", ""));
					} else if (itemContent.getNodeName().equals("name")) {
						menuItem.setName(itemContent.getTextContent().replace("\n", ""));
						Log.d("TAG", "name结果" + itemContent.getTextContent().replace("\n", ""));
	
					} else if (itemContent.getNodeName().equals("activity")) {
						menuItem.setInvokeActivity(itemContent.getTextContent().replace("\n", ""));
						Log.d("TAG", "activity结果" + itemContent.getTextContent().replace("\n", ""));
					} else if (itemContent.getNodeName().equals("id")) {
						menuItem.setId(itemContent.getTextContent().replace("\n", ""));
						Log.d("TAG", "id结果" + itemContent.getTextContent().replace("\n", ""));
					}
					else if (itemContent.getNodeName().equals("constructor")) {
						menuItem.setConstructor(itemContent.getTextContent().replace("\n", ""));
					}else if (itemContent.getNodeName().equals("url")) {
						menuItem.setURL(itemContent.getTextContent().replace("\n", ""));
					} else if(itemContent.getNodeName().equals("moreentry")) { 
						menuItem.setMoreentry(itemContent.getTextContent().replace("\n",""));
					}
                }
                
                	 // Same id rule as the main menu.
                	 if((menuItem.getId()==null)||menuItem.getId().equals("")){
                		 
 					}else
 				{
 					
					groupItems.add(menuItem);
 				}
                
                
              }
                // Groups and their items keep document order; unlike the main menu, nothing here
                // is sorted.
                if(groupItems.size()!=0){
                	 menuGroup.setItems(groupItems);
                	 moreMenu.add(menuGroup);
                	}
           }


		} catch (IOException e) {
			// Parse and I/O errors are logged; the whole file is parsed before any item is added,
			// so the menus stay empty.
			e.toString();
			Log.e("MenuConfig", "menu file " + cfgPath + " could not be read", e);
		} catch (SAXException e) {
			Log.e("MenuConfig", "menu file " + cfgPath + " is not valid XML", e);
		} catch (ParserConfigurationException e) {
			Log.e("MenuConfig", "no XML parser for " + cfgPath, e);
		} finally {
			// The stream is closed whether parsing succeeded or failed, and a failing close is
			// ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
