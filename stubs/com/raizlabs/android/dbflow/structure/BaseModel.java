// Working replacement of DBFlow's BaseModel: save and delete go through the model class's ModelAdapter.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

public class BaseModel {

    @SuppressWarnings("unchecked")
    public boolean save() {
        return ((ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass())).save(this);
    }

    @SuppressWarnings("unchecked")
    public boolean delete() {
        return ((ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass())).delete(this);
    }
}
