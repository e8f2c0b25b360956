/*
 * A game entry mapped by annotations to the database table "Game". Only id, name, itemType, intent
 * and userId are persisted; the @Transient fields (user profile, icon, checked and add-icon flags,
 * index letter) live only in memory and must be set again after loading. The package name is not
 * stored but derived by parsing the intent string into a ComponentName. Equality compares that
 * derived package name and the in-memory user object, so an item without a parsable component or
 * without a user is equal to no item.
 */
package com.talletia.gamemode.data.structure;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.talletia.gamemode.user.UserProfile;
import com.talletia.gamemode.data.db.annotation.Id;
import com.talletia.gamemode.data.db.annotation.Table;
import com.talletia.gamemode.data.db.annotation.Transient;
import com.talletia.gamemode.utils.PinyinHelper;
import com.talletia.gamemode.utils.GameModeUtils;

/**
 * 游戏条目信息，对应数据库表 Game
 * 两个条目的包名和用户都相同时视为相等
 */
@Table(name = "Game")
public class ItemInfo
{
    @Id(column = "id")
    private long id;
    private String name;
    private int itemType;
    private String intent;
    private long userId;
    @Transient
    private UserProfile mUser;
    @Transient
    private Drawable icon;
    @Transient
    private boolean isChecked;
    @Transient
    private boolean isAddIcon;
    @Transient
    private String spellCapital;


    /**
     * Parses the stored intent string on every call; returns null when parsing yields no Intent,
     * otherwise the Intent's component, which may itself be null.
     */
    public ComponentName getComponentName()
    {
        Intent intent = GameModeUtils.parseIntentUri(this.intent);
        if (intent != null)
        {
            return intent.getComponent();
        }
        return null;
    }


    public Drawable getIcon()
    {
        return icon;
    }

    public long getId()
    {
        return id;
    }

    public String getIntent()
    {
        return intent;
    }

    public int getItemType()
    {
        return itemType;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Null whenever getComponentName is null, and a null package name makes equals return false
     * for this item.
     */
    public String getPackageName()
    {
        String packageName = null;
        ComponentName componentName = getComponentName();
        if (componentName != null)
        {
            packageName = componentName.getPackageName();
        }
        return packageName;
    }

    public String getSpellCapital()
    {
        return spellCapital;
    }

    public UserProfile getUser()
    {
        return mUser;
    }

    public long getUserId()
    {
        return userId;
    }

    public boolean isAddIcon()
    {
        return isAddIcon;
    }

    public boolean isChecked()
    {
        return isChecked;
    }

    public void setAddIcon(boolean isAdd)
    {
        this.isAddIcon = isAdd;
    }

    public void setChecked(boolean isChecked)
    {
        this.isChecked = isChecked;
    }

    public void setIcon(Drawable icon)
    {
        this.icon = icon;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setIntent(String intent)
    {
        this.intent = intent;
    }

    public void setItemType(int type)
    {
        this.itemType = type;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Stores only the uppercased first letter of the pinyin form of the argument as the index
     * letter; for example a pinyin form starting with "w" gives "W", while one starting with a
     * digit or symbol gives "#". The argument is not written to the name field.
     */
    public void setSpellCapital(String name)
    {

        String py = PinyinHelper.getInstance().toPinyin(name);
        String first = py.substring(0, 1).toUpperCase();
        if (first.matches("[A-Z]"))
        {
            spellCapital = first.toUpperCase();
        }
        else
        {
            spellCapital = "#";
        }
    }

    public void setUser(UserProfile mUser)
    {
        this.mUser = mUser;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    /**
     * The cast sits inside the try, so an object of another type ends in the caught
     * ClassCastException and a false result instead of an exception.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean equal = false;
        try
        {
            if (o != null)
            {
                ItemInfo appInfo = (ItemInfo) o;
                // All four values must be non-null; if either side lacks a package name or a user,
                // equal stays false.
                if (getPackageName() != null && appInfo.getPackageName() != null
                        && getUser() != null && appInfo.getUser() != null)
                {
                    // The user check relies on UserProfile.equals, so two items for the same
                    // package under different users are distinct.
                    if (getPackageName().equals(appInfo.getPackageName())
                            && getUser().equals(appInfo.getUser()))
                    {
                        equal = true;
                    }
                }
            }
        }
        catch (ClassCastException e)
        {
        }
        return equal;
    }
}
