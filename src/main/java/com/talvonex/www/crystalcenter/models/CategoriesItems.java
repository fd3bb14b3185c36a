/*
 * List of categories, each with an id, a name and a background image URL. The list starts empty
 * rather than null, and there are no setters.
 */
package com.talvonex.www.crystalcenter.models;

import java.util.ArrayList;
import java.util.List;

public class CategoriesItems {

    private List<CategoryModel> CategoryModel = new ArrayList<>();

    public List<CategoriesItems.CategoryModel> getCategoryModel() {
        return CategoryModel;
    }

    public class CategoryModel {

        private int Id;
        private String Name;
        private String BackgroundImageUrl;

        public int getId() {
            return Id;
        }

        public String getName() {
            return Name;
        }

        public String getBackgroundImageUrl() {
            return BackgroundImageUrl;
        }
    }
}
