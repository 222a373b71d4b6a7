/*
 * Profile model type that adds nothing to BaseModel.
 */
package com.evernote.sharing.profile;

import base.BaseModel;

public class ProfileModel extends BaseModel {}
